/*
 * Checks whether a string looks like a web URL and joins URL pieces.
 */
package com.lordalio.datahub.lib;

import android.util.Patterns;

public class UrlUtils {
    public static boolean isWebUrl(String urlStr)
    {
        boolean result = false;
        if (urlStr != null && urlStr.length() != 0) {
            result = PatternUtils.isMatch(urlStr, Patterns.WEB_URL.pattern());
        }
        return result;
    }
    public static String appendToBaseURL(String baseURL,String appendURL){
        // A null or empty suffix yields "" rather than the base. Otherwise the parts are
        // concatenated, and a null base becomes the text "null".
        if(appendURL == null || appendURL.length() == 0){
            return "";
        }
        return String.format("%s%s",baseURL,appendURL);
    }
}
