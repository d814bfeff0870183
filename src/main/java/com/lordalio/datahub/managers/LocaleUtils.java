/*
 * Keeps the chosen locale in memory, makes it the default locale, and applies it to a context's
 * resources. The stored language tag is read from DataCach separately.
 */
package com.lordalio.datahub.managers;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lordalio.datahub.lib.DataCach;

import java.util.Locale;

/**
 * The app's own language, chosen in the profile and kept in DataCach "LANGUAGE_LOCALE_DATA".
 */
public class LocaleUtils {
    private static Locale _locale;

    public static String getSelectedLocale() {
        return DataCach.getString("LANGUAGE_LOCALE_DATA");
    }

    public static void setLocale(Locale locale) {
        _locale = locale;
        Locale.setDefault(locale);
    }

    // Puts the chosen locale into the configuration and the resources of the given context.
    public static void updateConfig(ContextWrapper wrapper, Configuration configuration) {
        // Until setLocale has been called, nothing changes and the resources keep the system
        // language.
        if (_locale == null)
            return;
        // Works on a copy, so the configuration passed in is left unchanged.
        Configuration config = new Configuration(configuration);
        config.setLocale(_locale);
        Resources resources = wrapper.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
