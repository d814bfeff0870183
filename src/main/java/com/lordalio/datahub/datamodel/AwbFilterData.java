/*
 * Holds air waybill filter choices and counts the active ones. Text fields start as "", the
 * airline and airport IDs as null, and SelectedPosition fields as -1; the count ignores the
 * SelectedPosition fields.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

//Filter request data
public class AwbFilterData implements Serializable {
    public String ConsigneeName = "";
    public String AWBCode = "";
    public String AirWayBillNo = "";
    public String FlightNo = "";
    public String ShipperPONo = "";
    public String AirlineName = "";
    public Integer AirlineID = null;
    public Integer SelectedPositionAirline = -1;
    public String AirportName = "";
    public Integer AirportID = null;
    public Integer SelectedPositionAirport = -1;
    public String CutoffDateFrom = "";
    public String CutoffDateTo = "";
    public String Status = "";
    public Integer SelectedPositionStatus = -1;

    /**
     * Returns the count as a String, or "" when it is zero; every String field must be non-null,
     * since isEmpty is called on it directly.
     */
    public String getFilterCount() {
        int filterCount = 0;
        if (!ConsigneeName.isEmpty()) {
            filterCount++;
        }
        if (!AWBCode.isEmpty()) {
            filterCount++;
        }
        if (!AirWayBillNo.isEmpty()) {
            filterCount++;
        }
        if (!FlightNo.isEmpty()) {
            filterCount++;
        }
        if (!ShipperPONo.isEmpty()) {
            filterCount++;
        }
        // Airline and airport each count only when both name and ID are set.
        if (!AirlineName.isEmpty() && AirlineID != null) {
            filterCount++;
        }
        if (!AirportName.isEmpty() && AirportID != null) {
            filterCount++;
        }
        // The date range counts once: From, To or both give 1, so consignee plus both dates yields
        // "2".
        if (!CutoffDateFrom.isEmpty() || !CutoffDateTo.isEmpty()) {
            filterCount++;
        }
        if (!Status.isEmpty()) {
            filterCount++;
        }
        if (filterCount == 0) {
            return "";
        } else {
            return String.valueOf(filterCount);
        }
    }
}
