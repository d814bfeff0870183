package com.lordalio.datahub.ui.uiFragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordalio.datahub.lib.IDisposable;
import com.lordalio.datahub.lib.LogUtils;

/**
 * Base fragment class for all other fragments.
 * Handles operations that are common to all fragments, such as finding elements
 * and closing the soft keyboard.
 */
public abstract class BaseFragment extends Fragment {
    private final String TAG = LogUtils.makeLogTag(BaseFragment.class);

    /**
     * Static, so this height is shared by every BaseFragment instance.
     */
    private static int _expandedSoftKeyboardHeight;
    private boolean _softKeyboardShown = false;
    private boolean mRequestedGlobalLayoutListener = false;
    private GlobalLayoutListener mGlobalLayoutListener;
    private Rect mScreenRect;

    protected String defaultTag = null;

    protected FrameLayout _flGroupContainer;

    public String getDefaultTag() {
        return defaultTag;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void requestRegisterGlobalLayoutListener() {
        // Only sets a flag; nothing in this class registers mGlobalLayoutListener.
        mRequestedGlobalLayoutListener = true;

    }

    protected void unRequestRegisterGlobalLayoutListener() {
        mRequestedGlobalLayoutListener = false;
    }

    protected void onSoftKeyboardClosed() {
        LogUtils.d(TAG, "onSoftKeyboardClosed");

    }

    protected void onSoftKeyboardOpened() {
        LogUtils.d(TAG, "onSoftKeyboardOpened");
    }


    /**
     * Turns layout passes into keyboard open and close events by measuring how much of the root
     * view is covered.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, IDisposable {
        private View mRootView;

        GlobalLayoutListener(View rootView) {
            this.mRootView = rootView;
        }

        @Override
        public void onGlobalLayout() {
            // Fills mScreenRect, so it must be non-null before the first layout pass.
            mRootView.getWindowVisibleDisplayFrame(mScreenRect);

            int visibleDisplayHeight = (mScreenRect.bottom - mScreenRect.top);
            int screenHeight = mRootView.getRootView().getHeight();

            // heightDifference = softKeyboardHeight
            int softKeyboardHeight = screenHeight - visibleDisplayHeight;

            // Heights are in pixels. For example, 1920 - 1100 = 820 > 300 counts as open, while a
            // 100-pixel gap counts as closed.
            if (softKeyboardHeight > 300) {
                // Callbacks fire only when the state changes, not on every layout pass.
                if (!_softKeyboardShown) {
                    _softKeyboardShown = true;
                    _expandedSoftKeyboardHeight = softKeyboardHeight;
                    onSoftKeyboardOpened();
                }
            } else {
                if (_softKeyboardShown) {
                    _softKeyboardShown = false;
                    _expandedSoftKeyboardHeight = 0;
                    onSoftKeyboardClosed();
                }
            }
        }

        @Override
        public void dispose() {
            // Drops the root view reference; onGlobalLayout must not run after this.
            mRootView = null;
        }
    }

    /**
     * Finds activity element by Id
     *
     * @param id resource Id
     * @return View object (if found)
     */
    protected View findViewById(int id) {
        // Searches the host activity's hierarchy, not only this fragment's view.
        return getActivity().findViewById(id);
    }

    /**
     * Finds activity element by Id explicit type variation
     *
     * @param id resource Id
     * @return View object (if found)
     */
    protected <T extends View> T findViewByID(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * Checks whether the saved state contains a view state
     *
     * @param savedInstanceState previous saved state
     * @return true if a view state was saved
     */
    protected boolean isSavedViewState(Bundle savedInstanceState) {
        // A null bundle counts as having no saved view state.
        return savedInstanceState != null
                && savedInstanceState.containsKey("android:view_state");
    }

    /**
     * Closes the soft keyboard if a view has focus
     */
    protected void closeKeyboard() {
        // Needs a focused view because its window token is what the keyboard is hidden from.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

    }
}
