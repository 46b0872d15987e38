/*
 * Declares a corner whose constructor takes an angle and two radii.
 */
package com.caltetor.nosio_application.view;

import android.graphics.PointF;

public class Corner {

    public Corner(int angle, float startRadius, float endRadius) {
        new PointF(0, 0);
        new PointF(0, 0);
    }
}
