/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting, a library that no registry
 * here serves): the data sets a LineChart shows, with the bounds of all their entries.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Arrays;
import java.util.List;

/**
 * Takes the x and y bounds of all its sets' entries once, when constructed; with no entries
 * anywhere, every bound is 0.
 */
public class LineData {

    private final List<ILineDataSet> mDataSets;
    private float mXMin = Float.MAX_VALUE, mXMax = -Float.MAX_VALUE;
    private float mYMin = Float.MAX_VALUE, mYMax = -Float.MAX_VALUE;

    public LineData(ILineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
        for (ILineDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        if (mXMin > mXMax) mXMin = mXMax = mYMin = mYMax = 0f;
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
