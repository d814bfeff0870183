/*
 * Serializable bill of lading header: numbers, parties with their IDs, warehouse, expected,
 * arrival, ship and receipt dates and times as Strings, damage and receiving notes, quantities,
 * status and QC fields, notification settings and audit data. All fields are boxed and null until
 * set.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class BolResultData implements Serializable {
    public Integer ID;
    public String BillOfLadingNo;
    public String CustomerPONo;
    public String CreateDate;
    public String ShipperName;
    public Integer ShipperID;
    public String WarehouseName;
    public String ProducerName;
    public Integer ProducerID;
    public Integer WarehouseID;
    public Integer UserGroupID;
    public String CreateBy;
    public String OrganizationName;
    public String Notes;
    public String ExpectedDate;
    public String ExpectedTime;
    public String ArrivalDate;
    public String ArrivalTime;
    public String ShipDate;
    public Boolean Demage;
    public String DamageNotes;
    public String CustomerName;
    public String ReceivedDate;
    public String ReceivedTime;
    public String TimeOfColdStorage;
    public String BOLReceivingNotes;
    /**
     * Integer here, whereas receipt temperatures are Doubles.
     */
    public Integer Temperature;
    public String ReceiveNotes;
    public Integer BoxesQty;
    public Integer SkidsQty;
    public String Status;
    public String InvProdQty;
    public String LicPlateNo_TBR;
    public Integer DriverID_TBR;
    public Boolean CreatedOnCheckIn;
    public Integer AssignedToUserID;
    public Integer CreateByUserID;
    public Integer ReturnedBillOfLadingID;
    /**
     * Each notify flag pairs with an emails String: check-in here, then receive and QC below.
     */
    public Boolean NotifyCheckIn;
    public String NotifyCheckInEmails;
    public Boolean NotifyReceive;
    public String NotifyReceiveEmails;
    public Boolean ReqPicUpload;
    public Integer OrganizationID;
    public Boolean QCNeeded;
    public String QCStatus;
    public Boolean NotifyQC;
    public String NotifyQCEmails;
    public String QCStatusResolved;
    public String QCDocInfo;
    public String QCDoneBy;
    public Integer UnreadMessageCount;
    public Integer MainNotificationID;
    public String ModifiedBy;
    public String LastModified;
    public Integer CustomerID;
    /**
     * OrderNo is an Integer, while BillOfLadingNo and CustomerPONo are Strings.
     */
    public Integer OrderNo;
    public Integer BOLAttachmentsExist;
}
