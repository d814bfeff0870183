/*
 * Pairs a Float latitude and longitude; the constructor stores both as given, nulls included.
 */
package com.lordalio.datahub.datamodel;

public class Coordinate {
    public Float latitude;
    public Float longitude;

    public Coordinate(Float latitude, Float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
