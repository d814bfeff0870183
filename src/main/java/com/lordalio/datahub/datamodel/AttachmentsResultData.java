/*
 * Holds one attachment record: file name, description, type, notes, creation date and linked IDs.
 */
package com.lordalio.datahub.datamodel;

public class AttachmentsResultData {
    public Integer ID;
    public Integer DOCCodeID;
    public String FileName;
    public String Descr;
    public String ChargeName;
    public String CreateDate;
    public Integer ParentID;
    public String Notes;
    public String AttachmentType;
}
