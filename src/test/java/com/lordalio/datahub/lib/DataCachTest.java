/*
 * Checks DataCach's typed reads: a key that was never set reads as null through getString, getInt
 * and getBool, and storing null removes a value. A number stored as 42 reads back both as Integer
 * 42 and as the text "42".
 */
package com.lordalio.datahub.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataCachTest {

    @Test
    public void absentKeysGiveNullAndNullRemoves() {
        assertNull(DataCach.getString("LoginEmail"));
        assertNull(DataCach.getInt("UserID"));
        assertNull(DataCach.getBool("RememberMe"));

        DataCach.setData("RememberMe", true);
        assertTrue(DataCach.getBool("RememberMe"));
        DataCach.setData("RememberMe", null);
        assertNull(DataCach.getBool("RememberMe"));
    }

    @Test
    public void storedNumberIsReadAsNumberAndAsText() {
        DataCach.setData("CustomerID", 42);
        assertEquals(Integer.valueOf(42), DataCach.getInt("CustomerID"));
        assertEquals("42", DataCach.getString("CustomerID"));
    }
}
