/*
 * User record with contact, address and country details and an Inactive flag, plus HasError and
 * Message fields alongside the profile data.
 */
package com.lordalio.datahub.datamodel;

public class UserData {

    public Boolean HasError;
    public Integer ID;
    public String UserType;
    public String FirstName;
    public String LastName;
    public String Email;
    public String MainPhone;
    public String ExtPhone;
    public String Gender;
    public String Address1;
    public String City;
    public String State;
    public String ZipPostal;
    public Integer CountryID;
    public String CountryName;
    public Boolean Inactive;
    public String Message;
}
