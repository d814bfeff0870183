/*
 * Carries a password-reset request; the constructor sets only Email, leaving ActionCode and
 * Password null.
 */
package com.lordalio.datahub.datamodel;

public class ForgotPasswordData {

    public String Email;
    public String ActionCode;
    public String Password;

    public ForgotPasswordData(String email){
        this.Email = email;
    }

}
