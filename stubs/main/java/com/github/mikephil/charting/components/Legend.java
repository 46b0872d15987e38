/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, a library that no registry
 * here serves). This app only switches it off, and the replacement chart draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
