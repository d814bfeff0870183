/*
 * One filter option: status name, text, Integer value, color and template ID.
 */
package com.lordalio.datahub.datamodel;

public class FilterGetResultData {
    public String Color;
    public Integer MonitorTemplateID;
    public String StatusName;
    public String Text;
    public Integer Value;
}
