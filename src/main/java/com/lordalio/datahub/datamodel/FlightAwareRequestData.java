/*
 * Holds request fields for up to three flights as public fields with no methods. First-flight
 * values carry no suffix or a 1, and the second and third flights repeat the same kinds of value
 * under _2 and _3 suffixes.
 */
package com.lordalio.datahub.datamodel;

public class FlightAwareRequestData {

    public Integer AirWayBillID;
    public Boolean AddFakeFlights;
    public Boolean AddFakeFlights_2;
    public Boolean AddFakeFlights_3;
    public String FlightNo;
    public String Ident;
    public String Ident_2;
    public String Ident_3;
    public String DepartureAirportIcaoCode;
    public String DestinationAirportIcaoCode;

    /**
     * Timezone_Dest has no _1 counterpart, and the second and third timezones sit beside it as
     * Timezone_2 and Timezone_3.
     */
    public String Timezone_Dest;
    public String Timezone_2;
    public String Timezone_3;

    public Integer FlightCount;
    public Integer AirlineID;
    public Integer AirlineID_2;
    public Integer AirlineID_3;
    public String AirportICAOCode_2;
    public String AirportICAOCode_3;
    public String DepartureAirportCode;
    public String DestinationAirportCode;
    public String AirportCode_2;
    public String AirportCode_3;
    public String FlightNo_2;
    public String FlightNo_3;
    public String Flight1DepartureTime;
    public String Flight2DepartureTime;
    public String Flight3DepartureTime;
    public String Flight1ArrivalTime;
    public String Flight2ArrivalTime;
    public String Flight3ArrivalTime;

    public String MonitorStatus;
    public String WebStatus;
    public String AirWayBillNo;
}
