package com.lordalio.datahub.ui.interfaces;

/**
 * General interface to allow callbacks regarding view model data loading
 */
public interface OnDataLoaded {
    /**
     * Implementations pair this with onDataFailed for the other outcome of a load.
     */
    void onDataLoaded();

    void onDataFailed();
}
