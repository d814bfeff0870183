/*
 * A latitude and longitude pair stored as nullable Doubles.
 */
package com.lordalio.datahub.datamodel;

public class WayPoint {

    public Double lat;
    public Double lng;
}
