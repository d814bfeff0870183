/*
 * Serializable user profile with contact details, profile image file, notification settings and
 * type, timezone and consent flags. It also carries NewPassword and ConfirmPassword fields.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class UserResultData implements Serializable {

    public Integer ID;
    public String Email;
    public String FirstName;
    public String LastName;
    public String MainPhone;
    public Boolean ForceChangePassword;
    public String ProfileImageFile;
    public String NewPassword;
    public String ConfirmPassword;
    public String NotificationSettings;
    public String DataHubStartDate;
    public Boolean TermsAccepted;
    public Boolean IsConsignee;
    public Integer NotificationType;
    public String Timezone;
}
