/*
 * Message result whose HasError starts false rather than null.
 */
package com.lordalio.datahub.datamodel;

public class MessageData {

    public String Message;
    public Boolean HasError = false;

}
