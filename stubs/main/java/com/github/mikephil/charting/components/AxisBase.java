/*
 * Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting, a library that no registry
 * here serves): an axis's value range (set, or taken from the data), its grid, line and labels.
 * Only the members this app's charts use.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    /** Span between minimum and maximum; recomputed by calculate. */
    public float mAxisRange = 0f;
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mSpaceMax = 0f;
    protected int mAxisLineColor = Color.GRAY;
    /** In dp. */
    protected float mAxisLineWidth = 1f;
    protected int mGridColor = Color.GRAY;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLabels = true;
    protected float mGranularity = 0f;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected IAxisValueFormatter mAxisValueFormatter;

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    /** Room added above the data maximum when no maximum is set. */
    public void setSpaceMax(float space) {
        mSpaceMax = space;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** Smallest step between two labels. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    /** With force, exactly count labels spread evenly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        // The count is kept as given; the library holds it between 2 and 25.
        mLabelCount = count;
        mForceLabels = force;
    }

    /** Needed where the chart draws this axis's labels. */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    /** Sets the range from the data's, where no minimum or maximum was set. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
        if (min == max) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /**
     * The values that get a label (and a grid line): without force, at multiples of a step of 1, 2
     * or 5 times a power of ten, no finer than the granularity, about labelCount of them.
     */
    public float[] getLabelValues() {
        if (mLabelCount < 1 || mAxisRange <= 0f) return new float[0];
        if (mForceLabels) {
            float[] values = new float[mLabelCount];
            float step = mLabelCount == 1 ? 0f : mAxisRange / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) values[i] = mAxisMinimum + i * step;
            return values;
        }
        // Unlike the library, which rounds range / labelCount to one significant digit and keeps
        // it (a raw step of 3 stays 3), this rounds up to 1, 2 or 5, so 3 becomes 5.
        double raw = mAxisRange / mLabelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double digit = raw / magnitude;
        double step = (digit <= 1 ? 1 : digit <= 2 ? 2 : digit <= 5 ? 5 : 10) * magnitude;
        if (step < mGranularity) step = mGranularity;
        double first = Math.ceil(mAxisMinimum / step) * step;
        int count = (int) Math.floor((mAxisMaximum - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) values[i] = (float) (first + i * step);
        return values;
    }
}
