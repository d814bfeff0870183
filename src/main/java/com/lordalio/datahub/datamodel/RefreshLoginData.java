/*
 * Token-refresh request whose DeviceInfo is built by its no-argument constructor.
 */
package com.lordalio.datahub.datamodel;

public class RefreshLoginData {

    public String RefreshToken;
    public Integer CustomerID;
    public DeviceInfo DeviceInfo = new DeviceInfo();
}
