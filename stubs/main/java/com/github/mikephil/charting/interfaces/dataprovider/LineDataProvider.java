/*
 * Stand-in for MPAndroidChart's LineDataProvider (com.github.mikephil.charting, a library that no
 * registry here serves): the chart, as handed to an IFillFormatter. This app's formatters read
 * nothing from it.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
