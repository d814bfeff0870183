/*
 * Pairs a flight ident with its origin and destination airport records.
 */
package com.lordalio.datahub.datamodel;

public class FlightInfoWithAirportData {

    public String ident;
    public AirportInfo destination;
    public AirportInfo origin;

}
