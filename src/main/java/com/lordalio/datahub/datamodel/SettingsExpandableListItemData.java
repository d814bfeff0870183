/*
 * One settings list row: its type, name and description, plus four booleans for the email, text
 * and issues-only choices and for whether the issues-only option is shown.
 */
package com.lordalio.datahub.datamodel;

import com.lordalio.datahub.common.Constants;

public class SettingsExpandableListItemData {

    public Constants.SettingsType SettingsType;
    public String Name;
    public String Desc;
    public boolean isEmailChecked;
    public boolean isIssuesOnlyVisible;
    public boolean isTextChecked;
    public boolean isIssuesOnlyChecked;

    public SettingsExpandableListItemData(){

    }

    /**
     * The parameter order puts isIssuesOnlyVisible before isEmailChecked, unlike the field order.
     * The no-argument constructor leaves every boolean false.
     */
    public SettingsExpandableListItemData(Constants.SettingsType settingsType, String name, String desc, boolean isIssuesOnlyVisible, boolean isEmailChecked,
                                          boolean isTextChecked, boolean isIssuesOnlyChecked) {
        SettingsType = settingsType;
        Name = name;
        Desc = desc;
        this.isIssuesOnlyVisible = isIssuesOnlyVisible;
        this.isEmailChecked = isEmailChecked;
        this.isTextChecked = isTextChecked;
        this.isIssuesOnlyChecked = isIssuesOnlyChecked;
    }
}
