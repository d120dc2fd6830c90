/*
 * Adds a global layout listener to the content view's first child. On each layout pass it measures
 * the window's visible frame, and when the usable height changes it sets the child's height to
 * that height if the keyboard seems open, or back to MATCH_PARENT if not, then reports the state.
 * assistActivity needs the content view already set, because the constructor takes its first
 * child, and unregister removes the listener.
 */
package com.syvitia.android.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen window does not resize for the soft keyboard (Android issue 5497): this shrinks
 * the content to the visible part while the keyboard shows, and tells the listener.
 */
public class AndroidBug5497Workaround {

    public interface Listener {
        void onkeyboardState(boolean keyboardIsShow);
    }

    public interface OnScreenListener {
        /**
         * Queried on each layout pass rather than once, so a rotation is taken into account.
         */
        boolean isLandscape();
    }

    private final View mChildOfContent;
    /**
     * This is the child's own params object, so changing its height and then calling requestLayout
     * resizes the child.
     */
    private final ViewGroup.LayoutParams mLayoutParams;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private Listener mListener;
    private OnScreenListener mScreenListener;
    /**
     * The height applied last; it starts at 0, so the first positive measurement is always
     * applied.
     */
    private int mUsableHeightPrevious;

    public static AndroidBug5497Workaround assistActivity(Activity activity, Listener listener) {
        AndroidBug5497Workaround workaround = new AndroidBug5497Workaround(activity);
        workaround.setListener(listener);
        return workaround;
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setScreenListener(OnScreenListener screenListener) {
        mScreenListener = screenListener;
    }

    public void unregister(Activity activity) {
        // After this, layouts neither resize the child nor notify anyone, and the height applied
        // last stays in place.
        mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mListener = null;
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Landscape runs full screen, so the status bar area counts as usable there.
        boolean landscape = mScreenListener != null && mScreenListener.isLandscape();
        int usableHeight = landscape ? r.bottom : r.bottom - r.top;
        // Skipping an unchanged height stops the requestLayout below from causing endless layout
        // passes; zero or negative heights from a window not yet laid out are ignored.
        if (usableHeight == mUsableHeightPrevious || usableHeight <= 0) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        // The keyboard counts as shown when it hides more than a quarter of the root height: with
        // a root of 2000 and a usable height of 1200, 800 > 500 means shown, while a usable height
        // of 1900 leaves 100, so the height goes back to MATCH_PARENT.
        boolean keyboardShown = fullHeight - usableHeight > fullHeight / 4;
        mLayoutParams.height = keyboardShown ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeight;
        if (mListener != null) {
            mListener.onkeyboardState(keyboardShown);
        }
    }
}
