/*
 * Settings update request: a ListRequestData with an extra Values map, empty at construction.
 */
package com.lordalio.datahub.datamodel;

import androidx.collection.ArrayMap;

import java.util.Map;

public class SettingsUpdateData extends ListRequestData {

    public Map<String, Object> Values;

    public SettingsUpdateData() {
        Values = new ArrayMap<>();
    }
}
