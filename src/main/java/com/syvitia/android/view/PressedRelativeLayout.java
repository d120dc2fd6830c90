/*
 * A RelativeLayout that repaints its background on every drawable-state change: the press colour
 * while pressed, transparent otherwise.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background takes the skin's press colour while pressed.
 */
public class PressedRelativeLayout extends RelativeLayout {
    /**
     * Transparent until setPressColor is called, so a press shows nothing before then.
     */
    private int pressColor = Color.TRANSPARENT;

    public PressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressColor(int color) {
        pressColor = color;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any background set elsewhere is replaced on every state change.
        setBackgroundColor(isPressed() ? pressColor : Color.TRANSPARENT);
    }
}
