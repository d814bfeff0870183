/*
 * Carries one charge line of an air order.
 */
package com.lordalio.datahub.datamodel;

public class AirOrderCharges {
    public String OrderChargeID;
    public String VendorRefNumber;
    public String BillID;
    public String VendorID;
    public String LineNumber;
    public String ChargeID;
    public String ChargeName;
    public Integer Quantity;
    public String UOM;
    /**
     * Unlike UnitSellPrice and UnitBuyPrice, this price and the total prices below are Strings, as
     * is LineNumber.
     */
    public String UnitInBuyPrice;
    public Double UnitSellPrice;
    public Double UnitBuyPrice;
    public String InBuyPrice;
    public String BuyPrice;
    public String SellPrice;
    public String Comments;
    public String OrderID;
}
