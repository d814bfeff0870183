/*
 * Holds a message and a nullable HasError flag, with no default.
 */
package com.lordalio.datahub.datamodel;

public class ProfileAvatarRequestData {

    public String Message;
    public Boolean HasError;
}
