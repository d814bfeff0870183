/*
 * Checks EmailValidator.isValid on one well-formed address and four refusals: a domain without a
 * dot, an embedded space, the empty string and null.
 */
package com.lordalio.datahub.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailValidatorTest {

    @Test
    public void acceptsAddressesOnly() {
        EmailValidator validator = new EmailValidator();
        assertTrue(validator.isValid("jane.doe@cargo.example.com"));
        assertFalse(validator.isValid("jane.doe@cargo"));
        assertFalse(validator.isValid("jane doe@cargo.com"));
        assertFalse(validator.isValid(""));
        assertFalse(validator.isValid(null));
    }
}
