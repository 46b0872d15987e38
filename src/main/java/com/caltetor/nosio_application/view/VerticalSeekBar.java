package com.caltetor.nosio_application.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.res.ResourceIds;
import com.db.deaf_bonce_application.R;

/**
 * A seek bar standing upright inside a VerticalSeekBarWrapper: the wrapper turns it by its
 * rotation angle (90 or 270, attribute seekBarRotation), so touches reach it already turned.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Used when seekBarRotation is absent; the wrapper expects 90 or 270.
     */
    private int rotationAngle = 90;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.flagAttrs, defStyle, 0);
        // Entry 0 of ResourceIds.flagAttrs is read as the rotation angle, so that entry must stay
        // first.
        rotationAngle = a.getInt(0, rotationAngle);
        // The TypedArray must not be read after recycle.
        a.recycle();
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    /** The layout editor shows the bar unturned. */
    public boolean isRotated() {
        return !isInEditMode();
    }
}
