package com.lordalio.datahub.ui.interfaces;

/**
 * General interface to allow callback from the activity regarding back pressed
 */
public interface OnBackPressedListener {
    /**
     * Cancel is a public mutable field, so a listener can change it on the args it receives.
     */
    class BackPressedArgs {
        public boolean Cancel;
    }

    void onBackPressed(BackPressedArgs args);
}
