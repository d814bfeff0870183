/*
 * Describes one airport: codes, name, location, time zone with offset, and Double coordinates.
 */
package com.lordalio.datahub.datamodel;

public class AirportInfo {
    public String location;
    public String code;
    public String icaoCode;
    public String name;
    public String timezone;
    public Double longitude;
    public Double latitude;
    public String timezoneOffset;
}
