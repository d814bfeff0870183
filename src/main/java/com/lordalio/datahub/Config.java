/*
 * A static key that reads as null until some code assigns it.
 */
package com.lordalio.datahub;

/**
 * Build settings. AppContext fills them in at start.
 */
public class Config {
    public static String HOCKEY_APP_KEY;
}
