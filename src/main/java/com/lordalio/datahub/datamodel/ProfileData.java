/*
 * Profile request made of an action code, an email and an ID. The ID-only constructor leaves the
 * other two null, and the empty constructor leaves all three null.
 */
package com.lordalio.datahub.datamodel;

public class ProfileData {

    public String ActionCode;
    public String Email;
    public Integer ID;

    public ProfileData() {
    }

    public ProfileData(String actionCode, String email, Integer id) {
        ActionCode = actionCode;
        Email = email;
        ID = id;
    }

    public ProfileData(Integer id) {
        ActionCode = null;
        Email = null;
        ID = id;
    }
}
