/*
 * Holds user and refresh tokens, identity and customer details, the profile image URL, start and
 * password-change dates, and flags for consignee status, accepted terms, stored user data and
 * forced password change.
 */
package com.lordalio.datahub.datamodel;

public class TokenDataEx {

    public String UserToken;
    public String RefreshToken;
    public String Email;
    public String Name;
    public String Customer;
    public String CustomerLogo;
    public Integer CustomerID;
    public Integer UserID;
    public String DataHubStartDate;
    public String UserType;
    public String ChangePasswordDate;
    public Boolean IsConsignee;
    public Boolean TermsAccepted;
    public Boolean HasUserData;
    public String ProfileImageUrl;
    public Boolean ForceChangePassword;
    public Integer RefKey;
}
