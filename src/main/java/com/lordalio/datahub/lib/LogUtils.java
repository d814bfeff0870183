/*
 * Thin wrappers over android.util.Log that write under a fixed tag or a caller's tag, plus a
 * builder for short prefixed tags.
 */
package com.lordalio.datahub.lib;

import android.util.Log;

public class LogUtils {
    private static final String LOG_PREFIX = "mnx";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * isDebuggable returns false, and every logging method writes only when this flag is true.
     */
    private static final boolean DEBUG = isDebuggable();

    private static final int MAX_LOG_TAG_LENGTH = 23;

    private static final String TAG = "__OGMA__MNX";

    /**
     * Appending the empty string turns a null message into the text "null".
     */
    public static void LogError(String Message){ if(DEBUG) Log.e(TAG, Message+""); }

    public static void LogDebug(String Message){ if(DEBUG) Log.d(TAG,Message+""); }

    public static void d(String LogTag, String Message){if(DEBUG) Log.d(LogTag,Message+"");}

    public static void LogInfo(String LogTag,String Message){if(DEBUG) Log.i(LogTag,Message+"");}

    public static void i(String Message){if(DEBUG) Log.i(TAG,Message+"");}

    public static String makeLogTag(String str) {
        // A name over 14 chars keeps only its first 14, so with the prefix and the "___" wrapping
        // on both sides the tag stays within 23 chars.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 6) {
            // For "MainActivityFragment" the first 14 chars are kept, giving
            // "___mnxMainActivityFr___", exactly 23 chars.
            return String.format("___%s___" , LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 6));
        }

        return String.format("___%s___",LOG_PREFIX + str);
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    private static boolean isDebuggable() {
        return false;
    }
}
