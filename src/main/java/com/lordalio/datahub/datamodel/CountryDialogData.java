/*
 * Describes one country entry: two codes, name, phone code and image URI.
 */
package com.lordalio.datahub.datamodel;

public class CountryDialogData {
    public String code3;
    public String code2;
    public String name;
    public String phoneCode;
    public String imageUri;
}
