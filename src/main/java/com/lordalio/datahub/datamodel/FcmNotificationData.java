/*
 * Serializable notification payload: IDs, a reference with its ID and type, main notification ID,
 * type, message and a FromWebUser flag.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class FcmNotificationData implements Serializable {
    public Integer ID;
    public Integer UID;
    public Integer CID;
    public Integer DelResolved;
    public String Reference;
    public Integer ReferenceID;
    public String ReferenceType;
    public Integer MainNotificationID;
    public String NotificationType;
    public String Message;
    public Boolean FromWebUser;
}
