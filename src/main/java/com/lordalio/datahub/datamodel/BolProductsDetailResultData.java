/*
 * Serializable summary of one product on a bill of lading: warehouse, product, label, producer,
 * size and Integer quantities.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class BolProductsDetailResultData implements Serializable {
    public String WarehouseName;
    public String ProductName;
    public String Label;
    public String ProducerName;
    public Integer Quantity;
    public String Size;
    public Integer AWBQuantity;
    public Integer RcvdQuantity;
    public Integer AvailableQuantity;
    public String BillOfLadingNo;
}
