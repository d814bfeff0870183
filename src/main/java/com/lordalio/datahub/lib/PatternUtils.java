/*
 * Compiles the pattern on every call and reports whether it matches the whole string; an invalid
 * pattern or null input gives false.
 */
package com.lordalio.datahub.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {
    public static boolean isMatch(String s, String pattern) {
        try {
            Pattern patt = Pattern.compile(pattern);
            Matcher matcher = patt.matcher(s);
            return matcher.matches();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
