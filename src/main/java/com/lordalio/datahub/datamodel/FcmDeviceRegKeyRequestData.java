/*
 * Wraps one device registration key string; the no-argument constructor leaves it null.
 */
package com.lordalio.datahub.datamodel;

public class FcmDeviceRegKeyRequestData {
    public String fcmDeviceRegKey;

    public FcmDeviceRegKeyRequestData(){}

    public FcmDeviceRegKeyRequestData(String fcmDeviceRegKey){this.fcmDeviceRegKey = fcmDeviceRegKey;}
}
