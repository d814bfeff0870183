/*
 * Serializable record of one receipt against a bill of lading: driver, plate, cargo type, counts,
 * temperatures, warehouse and QC status.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class BolReceiptsResultData implements Serializable {
    public Integer ID;
    public String ReceivedTime;
    public String ShipperName;
    public String DriverName;
    public String CargoType;
    public String LicPlateNo;
    public String IDType;
    public Integer SkidsQty;
    public Integer BoxesQty;
    public String LicPlateState;
    public String QCStatus;
    public Integer AttachmentsExist;
    public Double Temperature;
    public Boolean Demage;
    /**
     * Products received on this receipt, each a BolProductsResultData.
     */
    public BolProductsResultData[] ReceiptProducts;
    public String WarehouseName;
    public String TimeOfColdStorage;
    /**
     * Temperatures are Doubles here, unlike the Integer Temperature of BolResultData.
     */
    public Double Temperature1;
    public Double Temperature2;
    public String ReceivedDate;
}
