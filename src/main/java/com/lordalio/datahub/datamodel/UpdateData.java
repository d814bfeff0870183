/*
 * Generic update request: ListRequestData plus a Values map created empty by the constructor.
 */
package com.lordalio.datahub.datamodel;

import androidx.collection.ArrayMap;

import java.util.Map;

public class UpdateData extends ListRequestData {

    public Map<String, Object> Values;

    public UpdateData() {
        Values = new ArrayMap<String, Object>();
    }
}
