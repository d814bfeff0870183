package com.lordalio.datahub.lib;

/**
 * Defines a method to release allocated recyclerResources.
 */
public interface IDisposable {

    /**
     * Defines a method to release allocated recyclerResources.
     */
    void dispose();
}
