/*
 * Holds the image URL returned for a profile avatar.
 */
package com.lordalio.datahub.datamodel;

public class ProfileAvatarGetData {

    public String ImageURL;
}
