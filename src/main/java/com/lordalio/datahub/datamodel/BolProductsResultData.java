/*
 * Serializable product line of a bill of lading with Integer quantities, description, code, size,
 * weight and unit.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class BolProductsResultData implements Serializable {
    public Integer ID;
    public String ProductName;
    /**
     * Named like a quantity but stored as a String.
     */
    public String InvProdQty;
    public Integer Quantity;
    public String Label;
    public String Variety;
    public String Size;
    public String Weight;
    public String UoM;
    public Integer RcvdQuantity;
    public Integer ExpQuantity;
    public Integer AWBAvailableQuantity;
    public Integer AttachedAWBPCount;
    public Integer ScrappedQuantity;
    public Integer OpenQuantity;
    public String Description;
    public String ProductCode;
}
