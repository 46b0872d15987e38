package com.caltetor.nosio_application.view;

/**
 * Receives new values, position changes and a finish notice.
 */
public interface DelayViewListener {
	void onValuesChanged(int[] values);
	void onPositionChanged(float x, float y);
	void onFinished();
}
