/*
 * A status text plus an array of charge lines, with no logic.
 */
package com.lordalio.datahub.datamodel;

/**
 * The freight order of an air waybill with its charge lines.
 */
public class FreightResultData {
    public String OrderStatus;
    public AirOrderCharges[] AirOrderCharges;
}
