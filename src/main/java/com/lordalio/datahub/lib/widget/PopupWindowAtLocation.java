/*
 * Wraps a PopupWindow built from a layout and toggles it next to an anchor view. The layout is
 * option_popupwindow unless another id is given. Every constructor ends in
 * initializePopupMenu(LayoutInflater, int), which builds a focusable, outside-touchable popup with
 * a transparent background. It also reads the display size from AppContext's current activity.
 * Each show call hides a visible popup, or else places it at the anchor's screen position, shifted
 * left by the overflow when the content would pass the right screen edge.
 */
package com.lordalio.datahub.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.lib.Dimen;

public class PopupWindowAtLocation {

	/**
	 * Holds the display size; it stays zero-sized if no current activity existed at construction,
	 * and show then measures and clips against 0.
	 */
	private DisplayMetrics _metrics;

	private int _resPopupXml = R.layout.option_popupwindow;

	/**
	 * Sentinel meaning keep the default layout in _resPopupXml.
	 */
	private static final int DEFAULT_RES = -1;

	private PopupWindow _pwMenu;

	private View _vPopupWindow;

	/**
	 * Extra left shift added on top of the overflow when the popup would pass the right edge; the
	 * four-argument constructor replaces it.
	 */
	public int offsetFromRight = Dimen.getInstance().size_25;
	/**
	 * Shift used when the popup fits; 0 keeps its left edge at the anchor's x.
	 */
	public int offsetFromRightForSmallWindow = 0;

	public PopupWindowAtLocation(Context context) {
		initializePopupMenu(context);
	}

	public PopupWindowAtLocation(Context context, int layoutResource) {
		initializePopupMenu(context, layoutResource);
	}

	public PopupWindowAtLocation(LayoutInflater inflater) {
		initializePopupMenu(inflater, DEFAULT_RES);
	}

	public PopupWindowAtLocation(LayoutInflater inflater, int layoutResource, int vAnchorOffsetFromRight) {
		this.offsetFromRight = vAnchorOffsetFromRight;
		initializePopupMenu(inflater, layoutResource);
	}

	private void initializePopupMenu(LayoutInflater inflater, int layoutResource) {
		if (layoutResource != DEFAULT_RES)
			_resPopupXml = layoutResource;

		_vPopupWindow = inflater.inflate(_resPopupXml, null, false);
		_pwMenu = new PopupWindow(_vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// # Create context-menu
		_pwMenu.setTouchable(true);
		// With the background drawable and outside-touchable set, a tap outside dismisses the
		// popup.
		_pwMenu.setFocusable(true);
		_pwMenu.setOutsideTouchable(true);
		_pwMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_pwMenu.setAnimationStyle(R.style.DialogAnimation); 

		_metrics = new DisplayMetrics();
		if (AppContext.getLoadedInstance().getCurrentActivity() != null)
			AppContext.getLoadedInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(_metrics); 

	}

	private void initializePopupMenu(Context context) {
		initializePopupMenu((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE),
		                    DEFAULT_RES);
	}

	private void initializePopupMenu(Context context, int layoutResource) {
		initializePopupMenu((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE),
		                    layoutResource);
	}

	public View getView() {
		return _vPopupWindow;
	}

	public void setAnimation(int animationStyle) {
		_pwMenu.setAnimationStyle(animationStyle);
	}

	public void show(View vAnchor) {
		
		int[] location = new int[2];
		vAnchor.getLocationOnScreen(location);
		
		// Plain pixel counts used as MeasureSpecs have zero mode bits, which is UNSPECIFIED, so
		// the content takes its natural size.
		_vPopupWindow.measure(_metrics.widthPixels, _metrics.heightPixels);
		
		// Calling show while the popup is visible hides it, so repeated taps on the anchor toggle
		// it.
		if (_pwMenu.isShowing()) {
			_pwMenu.dismiss();
		} else {
			// Example: screen 1080 px wide, anchor at x 900, content 300 px wide gives 180 < 300.
			// So offsetRight = 120 + offsetFromRight, and a 25 px offset places the popup at x
			// 755.
			final int offsetRight = (_metrics.widthPixels - location[0] < _vPopupWindow.getMeasuredWidth()) ? (_vPopupWindow
			                                                                                                                        .getMeasuredWidth() - (_metrics.widthPixels - location[0]))
			                                                                                                + offsetFromRight
			                                                                                               : offsetFromRightForSmallWindow;
			// Absolute screen pixels with NO_GRAVITY; the popup's top aligns with the anchor's
			// top.
			_pwMenu.showAtLocation(_vPopupWindow, Gravity.NO_GRAVITY, (location[0] - offsetRight), location[1]);
		}

	}
	
	public void show(View vAnchor,int xOffSet, int yOffSet) {
		
		int[] location = new int[2];
		vAnchor.getLocationOnScreen(location);
		if (_pwMenu.isShowing()) {
			_pwMenu.dismiss();
		} else {

			// Uses the measured width from an earlier show(View) call, since nothing is measured
			// here; before any such call it is 0.
			final int offsetRight = (_metrics.widthPixels - location[0] < _vPopupWindow.getMeasuredWidth()) ? (_vPopupWindow
			                                                                                                                        .getMeasuredWidth() - (_metrics.widthPixels - location[0]))
			                                                                                                + offsetFromRight
			                                                                                               : offsetFromRightForSmallWindow;
			_pwMenu.showAtLocation(_vPopupWindow, Gravity.NO_GRAVITY, (location[0] - offsetRight+xOffSet), (location[1])+yOffSet);
		}

	}

	/**
	 * Unlike show, never opens the popup.
	 */
	public void hide() {
		if (_pwMenu.isShowing()) {
			_pwMenu.dismiss();
		}
	}
}
