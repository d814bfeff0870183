/*
 * Holds one location: Float latitude and longitude plus address parts from country down to street,
 * each null until set.
 */
package com.lordalio.datahub.datamodel;

public class AddressChartResultData {
    public Float Latitude;
    public Float Longitude;
    public String Country;
    public String AdministrativeAreaLevel1;
    public String AdministrativeAreaLevel2;
    public String AdministrativeAreaLevel3;
    public String Locality;
    public String SubLocality;
    public String Neighborhood;
    public String ColloquialArea;
    public String StreetAddress;
}
