/*
 * Kept at runtime and allowed only on types, so the annotation can be read by reflection from a
 * response class; clazz must be a Gson JsonDeserializer class.
 */
package com.lordalio.datahub.lib;

import com.google.gson.JsonDeserializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the Gson deserializer that ResponseListener registers for the annotated response class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeserializerAnnotation {
    Class<? extends JsonDeserializer<?>> clazz();
}
