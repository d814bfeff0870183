/*
 * Bundles a new password, its confirmation and a reply code; the constructor stores them without
 * comparing them.
 */
package com.lordalio.datahub.datamodel;

public class ChangeUserPasswordData {

    public String Password;
    public String ConfirmPassword;
    public String ReplyCode;

    public ChangeUserPasswordData(String password, String confirmPassword, String replyCode) {
        Password = password;
        ConfirmPassword = confirmPassword;
        ReplyCode = replyCode;
    }
}
