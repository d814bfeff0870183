/*
 * Converts objects to and from JSON with Gson, optionally dropping every value of one exact class
 * from the output.
 */
package com.lordalio.datahub.lib;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SerializeGraphicObjects {

    /**
     * Skips the given class when serializing or de-serializing.
     */
    public static class MyExclusionStrategy implements ExclusionStrategy {
        private final Class<?> typeToSkip;

        private MyExclusionStrategy(Class<?> typeToSkip) {
            this.typeToSkip = typeToSkip;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // The class must match exactly, so subclasses of the skipped type are still written.
            return clazz == typeToSkip;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }
    }

    public static <T> String serialize(Class<T> type, Object objectToSerialize) {
        String jsonStr = null;

        try {
            ExclusionStrategy strategy = new SerializeGraphicObjects.MyExclusionStrategy(type);
            // serializeNulls writes null fields as JSON nulls; any failure returns null instead of
            // a string.
            Gson gson = new GsonBuilder().setExclusionStrategies(strategy).serializeNulls().create();
            jsonStr = gson.toJson(objectToSerialize);
        } catch (Exception e) {
            System.out.println();
        }

        return jsonStr;
    }

    public static String serialize(Object objectToSerialize) {
        Gson gson = new Gson();
        // A default Gson leaves out null fields and lets exceptions propagate.
        return gson.toJson(objectToSerialize);
    }

    public static <T> T getObject(Class<T> type, String pSerializedObj){

        try
        {
            Gson gson = new Gson();
            // The JSON must describe an instance of type; a parse or mapping failure returns null.
            return gson.fromJson(pSerializedObj, type);
        } catch (Exception e)
        {
            System.out.println();
        }
        return null;
    }
}
