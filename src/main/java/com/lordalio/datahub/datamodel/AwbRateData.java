/*
 * Carries a rating record for one air waybill: identifiers, names, four Integer category ratings,
 * feedback text and a Float average.
 */
package com.lordalio.datahub.datamodel;

public class AwbRateData {
    public Integer ID;
    public Integer AirWayBillID;
    public Integer MonitorTemplateID;
    public String AirWayBillNo;
    public String AWBCode;
    public String CustomerName;
    public String ConsigneeName;
    public String Description;
    public Integer CustomerServiceRating;
    public Integer OperationsRating;
    public Integer ReliabilityRating;
    public Integer ShipmentValueRating;
    public String Feedback;
    public Float AverageRating;
}
