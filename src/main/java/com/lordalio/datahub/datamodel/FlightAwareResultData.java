/*
 * Holds every value as text, so nothing here parses numbers. The field names, spelling included,
 * are the JSON keys when Gson maps the class by name.
 */
package com.lordalio.datahub.datamodel;

/**
 * A flight's live position and times. Numbers come as strings; Waypoint is a JSON array of
 * WayPoint.
 */
public class FlightAwareResultData {
    public String Ident;
    public String AircraftType;
    public String Origin;
    public String OriginIcaoCode;
    public String Destination;
    public String DestinationIcaoCode;
    public String Lattitude;
    public String Longitude;
    public String Waypoint;
    public String DepeartueTime;
    public String EstimatedArrivalTime;
    public String DepartueDelay;
    public String ArrivalDelay;
    public String UntillArrival;
    public String PassedTimePercent;
}
