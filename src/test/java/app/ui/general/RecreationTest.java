/*
 * Checks that fragments keep their arguments and do not add their children a second time after the
 * activity is re-created. recreated attaches a fragment, re-creates the activity through its
 * controller, lets the main looper run, and returns the fragment the restored manager holds in the
 * content container. That is a fresh instance, not the one passed in. The tests then read a
 * channel row's label, turn a knob and count child fragments.
 */
package app.ui.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caltetor.nosio_application.service.BTService;
import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pages and their parts after the system re-creates them, e.g. on rotation. */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest {

    /** Shows the fragment in a plain activity, re-creates the activity and returns the restored fragment. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T recreated(T fragment) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecked cast: if the container holds another type, the caller's assignment fails with
        // a ClassCastException.
        return (T) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void channelRowKeepsItsChannel() {
        // The label must be track_title[3], which holds only if channel 3 survives re-creation.
        GeneralChannelFragment row = recreated(new GeneralChannelFragment(3));
        TextView label = row.getView().findViewById(R.id.tv_general_ch_label);
        assertEquals(row.getResources().getStringArray(R.array.track_title)[3], label.getText().toString());
    }

    @Test
    public void knobKeepsItsRange() {
        // The knob is built with 2 and 14, and value 4 after the turn is expected only if those
        // survive re-creation.
        KnobFragment knob = recreated(new KnobFragment(2, 14));
        int[] value = {-1};
        knob.setListener(v -> value[0] = v);
        View view = knob.getView().findViewById(R.id.knob);
        // The centre comes from the view's laid-out size; the touch starts 10 px above it and
        // moves to 10 px right of it, a quarter turn clockwise.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy - 10, 0));
        // a quarter turn from the start, 90 of the knob's 300 degrees
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + 10, cy, 0));
        assertEquals(4, value[0]);
    }

    @Test
    public void audioTabsAreNotAddedAgain() {
        AudioSettingFragment page = recreated(new AudioSettingFragment());
        // The service is set after the restore; six child fragments means the tabs were not added
        // a second time.
        page.setService(new BTService());
        assertEquals(6, page.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void eqSetupIsNotAddedAgain() {
        EqFragment page = recreated(new EqFragment());
        // refreshAll after the restore leaves a single child fragment, so the setup bar is not
        // added twice.
        page.refreshAll();
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
    }
}
