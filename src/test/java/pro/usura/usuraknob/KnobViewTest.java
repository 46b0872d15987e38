package pro.usura.usuraknob;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnobViewTest {

    /**
     * KnobFragment turns the reported angle into (angle - min) / (max - min) * maxValue, so the
     * knob must report angles from where it stands, kept within its own min and max.
     */
    @Test
    public void turningReportsTheAngleWithinTheLimitsThatKnobFragmentScales() {
        KnobView knob = new KnobView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minAngle, "-150").addAttribute(R.attr.maxAngle, "150").build());
        List<Float> angles = new ArrayList<>();
        knob.setListener(angles::add);
        knob.layout(0, 0, 200, 200);
        knob.setCurrentAngle(-60f);
        // Finger from the top (0 deg) round by the right and the bottom to the left (270): the
        // knob turns with it from -60 to 30 and 120, then stops at 150.
        touch(knob, MotionEvent.ACTION_DOWN, 100, 10);
        touch(knob, MotionEvent.ACTION_MOVE, 190, 100);
        touch(knob, MotionEvent.ACTION_MOVE, 100, 190);
        touch(knob, MotionEvent.ACTION_MOVE, 10, 100);
        assertEquals(-150f, knob.getMinAngle(), 0f);
        assertEquals(150f, knob.getMaxAngle(), 0f);
        assertEquals(3, angles.size());
        assertEquals(30f, angles.get(0), 1e-3f);
        assertEquals(120f, angles.get(1), 1e-3f);
        assertEquals(150f, angles.get(2), 1e-3f);
        // Scaled as KnobFragment does with its default maximum of 66: 30 deg gives 39, the end 66.
        assertEquals(39, (int) ((angles.get(0) + 150f) / 300f * 66));
        assertEquals(66, (int) ((angles.get(2) + 150f) / 300f * 66));
    }

    private static void touch(KnobView knob, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
