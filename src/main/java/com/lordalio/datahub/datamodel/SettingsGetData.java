/*
 * Holds one String setting per shipment event, grouped by BOL, AWB and EDI prefixes, including an
 * EDI discrepancies entry.
 */
package com.lordalio.datahub.datamodel;

public class SettingsGetData {

    public String BOL_CheckedIn;
    public String BOL_Received;
    public String AWB_Shipped;
    public String AWB_Loaded;
    public String EDI_Received;
    public String EDI_Departed;
    public String EDI_Arrived;
    public String EDI_Delivered;
    public String EDI_Discrepancies;
}
