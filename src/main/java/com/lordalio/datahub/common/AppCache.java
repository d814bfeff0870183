/*
 * Integer identifiers for the cached data categories named below, with values 1 to 4.
 */
package com.lordalio.datahub.common;

public class AppCache {

    public static final Integer EMP_DATA = 1;
    public static final Integer ATTACHMENT_TYPES = 2;
    public static final Integer AIR_DATA = 3;
    public static final Integer POS_DATA = 4;

}
