/*
 * A one-layer LayerDrawable that restyles its wrapped drawable from the view state. Enabled and
 * pressed applies _pressedFilter, disabled lowers alpha to _disabledAlpha, and otherwise it draws
 * plain at full alpha. isStateful returns true so the view passes state changes in.
 * getColorDrawable is a separate helper that fills a new bitmap with one colour.
 */
package com.lordalio.datahub.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class Highlighter extends LayerDrawable {

	/**
	 * LightingColorFilter multiplies each RGB channel by mul/255 and adds add; 0xCC/255 is about
	 * 0.8, so a pressed drawable is darkened by roughly a fifth.
	 */
	protected ColorFilter _pressedFilter = new LightingColorFilter(0xFFCCCCCC, 0x00000001);

	/**
	 * Alpha on the 0 to 255 scale; 100 gives about 39 percent opacity.
	 */
	protected int _disabledAlpha = 100;

	public Highlighter(Drawable drawable) {
		super(new Drawable[] {
			drawable
		});
	}

	public static Drawable getColorDrawable(Context context, int color, int width, int height) {
		// Width and height must be positive, or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);

		return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	@Override
	protected boolean onStateChange(int[] states) {
		boolean enabled = false;
		boolean pressed = false;
		for (int state : states) {
			if (state == android.R.attr.state_enabled)
				enabled = true;
			else if (state == android.R.attr.state_pressed)
				pressed = true;
		}

		// Pressing only darkens an enabled view. A disabled view gets no filter, only the lowered
		// alpha; an enabled one is back at full alpha.
		if (enabled && pressed) {
			setColorFilter(_pressedFilter);
			setAlpha(255);
		} else if (!enabled) {
			setColorFilter(null);
			setAlpha(_disabledAlpha);
		} else {
			setColorFilter(null);
			setAlpha(255);
		}
		invalidateSelf();

		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		return true;
	}
}
