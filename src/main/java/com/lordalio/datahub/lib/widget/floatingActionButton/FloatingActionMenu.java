/*
 * A vertical LinearLayout, aligned to the bottom end, whose XML children are the item buttons,
 * plus a menu button filled with the accent colour that it makes itself. A click on the menu
 * button toggles the state. When open, the items show and the plus turns 45 degrees. When closed,
 * the items are gone and the plus turns back. close is public, so other code can shut the menu,
 * while open is reached only through the button.
 */
package com.lordalio.datahub.lib.widget.floatingActionButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A "+" button that opens and closes the FloatingActionButtons placed in it. The menu button is
 * added below them, and they stay hidden while the menu is closed.
 */
public class FloatingActionMenu extends LinearLayout {
    private final FloatingActionButton _menuButton;
    /**
     * Starts false; open and close keep this flag and the items' visibility in step.
     */
    private boolean _opened;
    /**
     * False until it is set, so by default onTouchEvent returns false and touches reach the views
     * below.
     */
    private boolean _closedOnTouchOutside;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);

        TypedValue accent = new TypedValue();
        // Resolves the theme's accent colour; accent.data holds that colour when the attribute
        // resolves to a colour value.
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(accent.data);

        _menuButton = new FloatingActionButton(context);
        _menuButton.setImageResource(android.R.drawable.ic_input_add);
        _menuButton.setBackground(background);
        _menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_opened)
                    close(true);
                else
                    open(true);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added here and not in the constructor, so the inflated children come first and the menu
        // button is the last, bottom child.
        addView(_menuButton);
        // Items start gone, which matches _opened being false.
        setItemsVisibility(GONE);
    }

    public void setClosedOnTouchOutside(boolean closedOnTouchOutside) {
        _closedOnTouchOutside = closedOnTouchOutside;
    }

    private void open(boolean animate) {
        _opened = true;
        setItemsVisibility(VISIBLE);
        rotateMenuButton(45, animate);
    }

    public void close(boolean animate) {
        _opened = false;
        setItemsVisibility(GONE);
        rotateMenuButton(0, animate);
    }

    // A touch that no button takes closes the open menu; while closed, touches go to the views
    // below.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_opened && _closedOnTouchOutside) {
            // The whole gesture is consumed, but the menu closes only when the finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP)
                close(true);
            return true;
        }
        return false;
    }

    private void setItemsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != _menuButton)
                child.setVisibility(visibility);
        }
    }

    private void rotateMenuButton(float rotation, boolean animate) {
        // animate() rotates from the current angle over the default duration; without animation
        // the angle is set at once.
        if (animate)
            _menuButton.animate().rotation(rotation);
        else
            _menuButton.setRotation(rotation);
    }
}
