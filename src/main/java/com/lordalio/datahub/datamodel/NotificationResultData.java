/*
 * Serializable notification record with the message text, create and modify times in plain and UTC
 * forms, a reference to the related item, delivery and processing flags, and sender details.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class NotificationResultData implements Serializable {

    public Integer ID;
    public String Message;
    public String CreateDate;
    public String LastModified;
    public String CreateDateUTC;
    public Boolean IsIssue;
    public Integer MainNotificationID;
    public String LastMessage;
    public String LastMessageDateUTC;
    public String Reference;
    public String ReferenceType;
    public Integer ReferenceID;
    public String ProcessingCode;
    public Integer NotificationID;
    public Integer CustomerWebUserID;
    public Boolean FromWebUser;
    public Boolean Processed;
    public Boolean Delivered;
    /**
     * DeliveredResolved is an Integer kept separately from the Boolean Delivered flag above it.
     */
    public Integer DeliveredResolved;
    public Integer SysUserID;
    public Integer SenderDeviceType;

    public String LastMessageAuthor;
    public String FirstName;
    public String LastName;
    public String NotificationType;
    public String CreateBy;
    public String ModifiedBy;

}
