/*
 * Serializable record of one monitored air waybill discrepancy, with its status, consignee, notes,
 * and confirmation and email flags. All fields are public and start null.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class IncidentsResultData implements Serializable {

    public Integer AirWayBillID;
    public Integer AWBTrackerMonitorID;
    public String AirWayBillNo;
    public String AWBCode;
    public String DiscrepancyType;
    public String Discrepancy;
    public String MonitorStatusColorResolved;
    public String MonitorStatusResolved;
    public String CreateDate;
    public String Consignee;
    public String DescriptionResolved;
    public String Notes;
    public Boolean StatusConfirmed;
    public Boolean StatusEmailed;

}
