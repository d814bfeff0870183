/*
 * Has a single constant, so a switch on it has only one case.
 */
package com.lordalio.datahub.common;

/**
 * What a navigation menu item does when it is picked.
 */
public enum ActionType {
    Navigation
}
