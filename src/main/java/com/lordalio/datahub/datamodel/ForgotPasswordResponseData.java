/*
 * Holds a single Success flag, which stays null until assigned.
 */
package com.lordalio.datahub.datamodel;

public class ForgotPasswordResponseData {

    public Boolean Success;

}
