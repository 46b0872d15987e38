/*
 * Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting, a library that no
 * registry here serves): what the replacement LineChart reads from a line's data set to draw it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor();
    /** In dp. */
    float getLineWidth();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    IFillFormatter getFillFormatter();
}
