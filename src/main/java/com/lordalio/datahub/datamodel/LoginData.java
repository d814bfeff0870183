/*
 * Login request carrying credentials and device info. The two-argument constructor delegates with
 * an empty user token, so DeviceInfo is always built.
 */
package com.lordalio.datahub.datamodel;

public class LoginData {

    public String Login;
    public String Password;
    public DeviceInfo DeviceInfo;

    public LoginData(String login, String password) {
        this(login, password, "");
    }
    public LoginData(String login, String password, String userToken) {
        this.Login = login;
        this.Password = password;
        this.DeviceInfo = new DeviceInfo(userToken);
    }
}
