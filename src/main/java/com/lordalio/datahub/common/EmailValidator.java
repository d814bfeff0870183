/*
 * Checks that a text has the shape of an email address by matching it against one regular
 * expression.
 */
package com.lordalio.datahub.common;

import com.lordalio.datahub.lib.PatternUtils;

public class EmailValidator {

    /**
     * The local part allows letters, digits and ._%+-, then an @, labels of letters, digits or
     * hyphens joined by dots, and a final label of at least two letters.
     */
    private static final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}";

    public boolean isValid(String email) {
        return PatternUtils.isMatch(email, EMAIL_PATTERN);
    }
}
