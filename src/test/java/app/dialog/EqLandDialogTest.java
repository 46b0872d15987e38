/*
 * Opens EqLandDialog over a band table with band 5 raised, sends single touch-down events onto its
 * chart, and checks which band and gain changes reach onBandChanged. Touches that would not change
 * a band's gain are expected to send nothing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.db.deaf_bonce_application.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bt.command.SystemState;

@RunWith(RobolectricTestRunner.class)
public class EqLandDialogTest {

    @After
    public void flatten() {
        // Band 5 goes back to 18 on the shared singleton, so other tests see it flat.
        SystemState.getInstance().eqGains[5] = 18;
    }

    @Test
    public void touchOnTheCurveSendsTheBandAndGainUnderIt() {
        // band 5 is saved at the top of the range (26 - 10 = gain 16), the others flat
        SystemState.getInstance().eqGains[5] = 26;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EqLandDialog eq = new EqLandDialog();
        final List<String> sent = new ArrayList<>();
        eq.setEqListener(new EqDialogListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onEfxChanged() {
            }

            @Override
            public void onBandChanged(int index, int value) {
                sent.add(index + ":" + value);
            }
        });
        eq.show(host.getSupportFragmentManager(), "eq");
        shadowOf(Looper.getMainLooper()).idle();

        View chart = eq.getView().findViewById(R.id.eqChartView_LineChart);
        // Bands are spread evenly across the chart width, so band i sits at x = i × band.
        float band = chart.getWidth() / (float) (eq.bandCount - 1);
        touch(chart, 3 * band, 0);      // above the top: band 3 at the highest gain
        touch(chart, 3 * band, 0);      // the same again changes nothing
        touch(chart, 5 * band, 0);      // band 5 already shows the highest gain
        touch(chart, chart.getWidth() + 40, chart.getHeight());  // past the last band, below the lowest gain
        // Only the first touch and the one past the chart send; the repeat and band 5 send
        // nothing, and the last touch lands on the last band at gain 0.
        assertEquals(Arrays.asList("3:" + eq.gainRange, (eq.bandCount - 1) + ":0"), sent);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, with no up event, so the chart has to act on the press
        // itself.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
