/*
 * Sign-up request made of login data plus UserName, with DeviceInfo built from an empty user token
 * by the superclass constructor.
 */
package com.lordalio.datahub.datamodel;

public class SignUpUserData extends LoginData {

    public String UserName;

    public SignUpUserData(String login, String password, String userName) {
        super(login, password);
        Login = login;
        Password = password;
        UserName = userName;
    }
}
