/*
 * Holds inventory filter criteria and counts how many are active. Each constructor sets every text
 * field to an empty string and both selected positions to -1, so getFilterCount can call isEmpty
 * without a null check. The three constructors differ only in whether an air waybill number or the
 * available-quantity flag is taken as input.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class InventoryFilterData implements Serializable {

    public String BolNumber;
    public String AirWayBillNumber;
    public Integer ProducerID;
    public String ProducerName;
    public Integer SelectedPositionProducer;
    public Integer ProductID;
    public String ProductName;
    public Integer SelectedPositionProduct;
    public boolean AvailableQuantity;


    public InventoryFilterData(){
        BolNumber = "";
        AirWayBillNumber = "";
        ProducerID = null;
        ProducerName = "";
        SelectedPositionProducer = -1;
        ProductID = null;
        ProductName = "";
        SelectedPositionProduct = -1;
        AvailableQuantity = false;
    }

    /**
     * A null argument here would make getFilterCount throw when it calls isEmpty.
     */
    public InventoryFilterData(String airWayBillNumber){
        BolNumber = "";
        AirWayBillNumber = airWayBillNumber;
        ProducerID = null;
        ProducerName = "";
        SelectedPositionProducer = -1;
        ProductID = null;
        ProductName = "";
        SelectedPositionProduct = -1;
        AvailableQuantity = false;
    }

    public InventoryFilterData(boolean availableQuantity){
        BolNumber = "";
        AirWayBillNumber = "";
        ProducerID = null;
        ProducerName = "";
        SelectedPositionProducer = -1;
        ProductID = null;
        ProductName = "";
        SelectedPositionProduct = -1;
        AvailableQuantity = availableQuantity;
    }

    /**
     * A producer or product counts only when both its name and its ID are set. Example:
     * AirWayBillNumber "A1", ProducerName set with ProducerID null, and AvailableQuantity true
     * gives "2". No active filters gives an empty string, not "0".
     */
    public String getFilterCount() {
        int filterCount = 0;
        if (!BolNumber.isEmpty()) {
            filterCount++;
        }
        if (!AirWayBillNumber.isEmpty()) {
            filterCount++;
        }
        if (!ProducerName.isEmpty() && ProducerID != null) {
            filterCount++;
        }
        if (!ProductName.isEmpty() && ProductID != null) {
            filterCount++;
        }
        if (AvailableQuantity) {
            filterCount++;
        }
        return filterCount == 0 ? "" : String.valueOf(filterCount);
    }

}
