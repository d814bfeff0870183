/*
 * Login sources, each with a fixed int code from 0 to 2 that getValue returns.
 */
package com.lordalio.datahub.common;

public enum LoginProvider {
    Local(0),
    Facebook(1),
    GooglePlus(2);

    private final int value;
    private LoginProvider(int value){
        this.value = value;
    }

    public int getValue() { return value; }
}
