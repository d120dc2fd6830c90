/*
 * Background colour and image alpha follow the drawable state: each state change works both out
 * again from the pressed and enabled flags, so the setters only store a value and ask for a
 * refresh.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button whose background takes the skin's press colour while pressed, and whose image
 * fades while disabled when setTintDisabled(true) is set.
 */
public class PressedImageButton extends ImageButton {
    private int pressColor = Color.TRANSPARENT;
    private boolean tintDisabled;

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setPressColor(int color) {
        pressColor = color;
        // refreshDrawableState runs drawableStateChanged at once, so a new colour shows without
        // waiting for the next press.
        refreshDrawableState();
    }

    public void setTintDisabled(boolean tintDisabled) {
        this.tintDisabled = tintDisabled;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setBackgroundColor(isPressed() ? pressColor : Color.TRANSPARENT);
        // 0x60 out of 0xff is roughly 38% opacity; without tintDisabled the image stays fully
        // opaque even while disabled.
        setImageAlpha(tintDisabled && !isEnabled() ? 0x60 : 0xff);
    }
}
