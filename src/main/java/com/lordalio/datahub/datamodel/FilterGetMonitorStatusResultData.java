/*
 * Holds a single status name String, null until set.
 */
package com.lordalio.datahub.datamodel;

public class FilterGetMonitorStatusResultData {
    public String StatusName;
}
