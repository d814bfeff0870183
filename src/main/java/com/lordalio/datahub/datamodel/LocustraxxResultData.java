/*
 * Serializable record of one tracker reading for an air waybill: temperature with its limits and
 * alert values, coordinates, time, address and flight details.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class LocustraxxResultData implements Serializable {

    public Integer AWBTrackerMonitorID;
    public Integer AirWayBillID;
    public String AirWayBillNo;
    public String ShipperPONo;
    public String TrackerCode;
    public String AWBCode;
    public String MonitorStatusResolved;
    public String DiscrepancyType;
    public String Discrepancy;
    public Float DeviceTemp;
    public Float Latitude;
    public Float Longitude;
    public Float MinDeviceTemp;
    public Float MaxDeviceTemp;
    public Float MinHighCritical;
    public Float MaxLowCritical;
    public Float AlertValue;
    public Float MaxAlertValue;
    public String Descriptions;
    public String DateTimeAcquiredRounded;
    /**
     * streetAddress holds a String, while StreetAddress, which differs only in case, is a separate
     * Boolean. Java treats them as distinct fields.
     */
    public String streetAddress;
    public Integer RecordCount;
    public String FlightNo;
    public String CheckOutDate;
    /**
     * As a primitive, IsFahrenheit defaults to false rather than null.
     */
    public boolean IsFahrenheit;
    public String FlightDate;
    public int SelectedPosition;
    public Boolean StreetAddress;
}
