/*
 * Serializable record linking an ID, a customer ID and a monitor template ID.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;

public class CustomerResultData implements Serializable {
    public Integer ID;
    public Integer CustomerID;
    public Integer MonitorTemplateID;
}
