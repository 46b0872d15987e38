/*
 * Checks DelayView under Robolectric: each test builds a laid-out view whose listener records
 * every delay array and normalised tracer position it reports, then drives it with touches or
 * setters. JUnit makes a fresh instance per test, so both lists start empty.
 */
package com.caltetor.nosio_application.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelayViewTest {

    private final List<int[]> delays = new ArrayList<>();
    private final List<float[]> positions = new ArrayList<>();

    /**
     * A 300 x 340 px grid standing for 1.5 x 1.7 m, inside the given left and top padding; the
     * tracer (radius 30) starts at (60, 60) on the grid.
     */
    private DelayView delayView(int left, int top) {
        DelayView view = new DelayView(RuntimeEnvironment.getApplication(), null);
        view.setDelayViewListener(new DelayViewListener() {
            @Override
            public void onPointsChanged(int[] values) {
                delays.add(values);
            }

            @Override
            public void onPositionChanged(float x, float y) {
                positions.add(new float[] {x, y});
            }

            @Override
            public void onViewCreated() {
            }
        });
        view.setWidthReal(1.5f);
        view.setHeightReal(1.7f);
        view.setPadding(left, top, 0, 0);
        view.layout(0, 0, 300 + left, 340 + top);
        view.ensureInitialized();
        return view;
    }

    private static void touch(DelayView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void assertDelays(int[] expected, int[] actual) {
        // The tolerance lets each corner differ by one microsecond from the hand-computed values.
        for (int i = 0; i < 4; i++) assertEquals("corner " + i, expected[i], actual[i], 1);
    }

    @Test
    public void draggingTheTracerIntoACornerDelaysTheNearSpeakersMost() {
        DelayView view = delayView(0, 0);
        // (65, 55) is about 7 px from the tracer centre at (60, 60), well inside its radius of 30,
        // so the drag grabs it; the move to (0, 0) then pins the centre at (30, 30).
        touch(view, MotionEvent.ACTION_DOWN, 65, 55);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0);
        // Tracer held at (30, 30): 0, 1.2, 1.4 and 1.844 m to the corners; at 346 m/s against the
        // farthest corner that is 5329, 1861, 1283 and 0 us.
        assertDelays(new int[] {5329, 1861, 1283, 0}, delays.get(0));
        // Dragged past the far corner, the tracer stops at (270, 310), mirroring the first case,
        // so the delays come out reversed and the position reaches (1, 1).
        touch(view, MotionEvent.ACTION_MOVE, 300, 340);
        assertDelays(new int[] {0, 1283, 1861, 5329}, delays.get(1));
        assertEquals(0f, positions.get(0)[0], 1e-4f);
        assertEquals(0f, positions.get(0)[1], 1e-4f);
        assertEquals(1f, positions.get(1)[0], 1e-4f);
        assertEquals(1f, positions.get(1)[1], 1e-4f);
    }

    @Test
    public void aDragThatMissesTheTracerOrFollowsTheReleaseReportsNothing() {
        DelayView view = delayView(0, 0);
        // (200, 200) lies far outside the tracer's radius, so this drag is ignored; a press and
        // release without moving, and any move after ACTION_UP, must report nothing either.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 150, 170);
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        touch(view, MotionEvent.ACTION_UP, 60, 60);
        touch(view, MotionEvent.ACTION_MOVE, 150, 170);
        assertTrue(delays.isEmpty());
        assertTrue(positions.isEmpty());
    }

    @Test
    public void aPaddedViewPutsTheTracerWhereTheGridCoordinatesSay() {
        DelayView view = delayView(20, 10);
        // The test expects ratio times grid size, 0.25 x 300 and 0.5 x 340, with the 20 and 10 px
        // padding not added.
        view.setTracerRatio(0.25f, 0.5f);
        assertEquals(75f, view.getDelayTracerX(), 1e-3f);
        assertEquals(170f, view.getDelayTracerY(), 1e-3f);
        // Grid coordinates set directly come back unchanged.
        view.setTracerPosition(100f, 100f);
        assertEquals(100f, view.getDelayTracerX(), 1e-3f);
        assertEquals(100f, view.getDelayTracerY(), 1e-3f);
    }
}
