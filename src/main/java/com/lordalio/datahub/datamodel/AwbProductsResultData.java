/*
 * Public fields only, with no logic; Gson maps fields by name, so renaming a field also renames
 * its JSON key.
 */
package com.lordalio.datahub.datamodel;

/**
 * One product row of an air waybill, also listed per waybill under a bill of lading.
 */
public class AwbProductsResultData {
    public Integer ID;
    public String ProducerName;
    public String ProductName;
    public String Variety;
    public String Label;
    public String Size;
    public Integer ExpQuantity;
    public Integer Quantity;
    public String AWBCode;
    public String AirWayBillNo;
    public String ConsigneeName;
    public String FlightNo;
    public String AirlineName;
    public String DepartureAirportName;
    public String DestinationAirportName;
}
