/*
 * Freight lookup request whose constructor presets orgCode, includeStatus and requestType, while
 * awbs, includeCharges and includeEDIData stay null until set.
 */
package com.lordalio.datahub.datamodel;

public class FreightRequestData {

    public String awbs;
    public String orgCode;
    public Boolean includeStatus;
    public String requestType;
    public Boolean includeCharges;
    public Boolean includeEDIData;

    public FreightRequestData(){
        orgCode = "ABLE";
        includeStatus = true;
        requestType = "view";
    }
}
