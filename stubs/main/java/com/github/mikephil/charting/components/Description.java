/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting, a library that no
 * registry here serves). This app only switches it off, and the replacement chart draws no
 * description text.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
