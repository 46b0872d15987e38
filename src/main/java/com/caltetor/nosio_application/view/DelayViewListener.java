package com.caltetor.nosio_application.view;

/**
 * Receives new delays, position changes and a notice once the view has its grid.
 */
public interface DelayViewListener {
	void onPointsChanged(int[] values);
	void onPositionChanged(float x, float y);
	void onViewCreated();
}
