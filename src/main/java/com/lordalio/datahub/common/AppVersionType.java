/*
 * Update levels for app versions, each fixed to an integer code: Blocker is 0, Major is 1 and
 * Minor is 2. getValue returns that code.
 */
package com.lordalio.datahub.common;

/**
 * The enumeration class for app versions.
 */
public enum AppVersionType {
    Blocker(0),
    Major(1),
    Minor(2);

    /** Enum value. */
    private final int value;

    /**
     * Constructor.
     * @param value Enum value.
     */
    AppVersionType(int value) {
        this.value = value;
    }

    /**
     * Get enum value.
     */
    public int getValue() {
        return value;
    }

}
