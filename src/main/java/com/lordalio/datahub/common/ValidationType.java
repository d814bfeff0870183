/*
 * Fixed set of three validation categories: Name, Login and Password.
 */
package com.lordalio.datahub.common;

public enum ValidationType {
    Name,
    Login,
    Password;
}
