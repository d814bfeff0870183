/*
 * Describes the device with type "Android" and name "Mobile"; the code is "" by default or taken
 * from the constructor argument.
 */
package com.lordalio.datahub.datamodel;

public class DeviceInfo {
    public String DeviceType;
    public String DeviceCode;
    public String DeviceName;

    public DeviceInfo() {
        DeviceType = "Android";
        DeviceName = "Mobile";
        DeviceCode = "";
    }

    public DeviceInfo(String code) {
        DeviceType = "Android";
        DeviceName = "Mobile";
        DeviceCode = code;
    }
}
