/*
 * Checks that Highlighter, wrapping a blue ColorDrawable, drops its alpha below 255 for a state
 * set without state_enabled, and returns to the full 255 once state_enabled is set.
 */
package com.lordalio.datahub.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighlighterTest {

    @Test
    public void reEnabledButtonIsOpaqueAgain() {
        Highlighter highlighter = new Highlighter(new ColorDrawable(Color.BLUE));
        highlighter.setState(new int[] {android.R.attr.state_window_focused});
        assertTrue(highlighter.getAlpha() < 255);
        highlighter.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(255, highlighter.getAlpha());
    }
}
