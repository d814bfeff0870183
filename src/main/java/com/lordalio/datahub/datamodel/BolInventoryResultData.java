/*
 * Holds one inventory line of a bill of lading product: receipt place and time, product
 * description, and Integer quantities for shipped, received, scrapped, expected, available, BOL
 * and AWB counts. Serializable; all fields are boxed and null until set.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class BolInventoryResultData implements Serializable {
    public Integer BillOfLadingProductID;
    public Integer BillOfLadingID;
    public String BillOfLadingNo;
    public String ProducerName;
    public Integer LocationID;
    public String LocationName;
    public String ReceivedTime;
    public Integer ScrappedQuantity;
    public String Label;
    public String ProductName;
    public String Variety;
    public Integer ShippedQuantity;
    public String Size;
    public String UoM;
    /**
     * Weight and Size are Strings, unlike the quantities.
     */
    public String Weight;
    public Integer RcvdQuantity;
    public Integer BOLQuantity;
    public Integer AWBQuantity;
    public String MinCheckInDate;
    public String MaxCheckOutDate;
    public String Status;
    public Integer Quantity;
    public String ShipperName;
    public Integer VarietyID;
    public String WarehouseName;
    public Integer AvailableQuantity;
    public Integer ExpQuantity;
    public String CreateDate;
    public Integer UnreadMessageCount;
    public Integer MainNotificationID;
    public Integer ID;
}
