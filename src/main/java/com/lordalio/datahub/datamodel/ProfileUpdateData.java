/*
 * Adds a Values map to ListRequestData; the inherited DATAHUB condition is set by the superclass
 * constructor.
 */
package com.lordalio.datahub.datamodel;

import androidx.collection.ArrayMap;

import java.util.Map;

public class ProfileUpdateData extends ListRequestData {

    public Map<String, Object> Values;

    public ProfileUpdateData() {
        Values = new ArrayMap<String, Object>();
    }
}
