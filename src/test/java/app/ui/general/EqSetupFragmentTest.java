/*
 * Tests the EQ setup bar that EqFragment hosts for hardware code 178. showSetup builds the page,
 * lets the main looper run and returns the page's first child fragment, whose own child fragments
 * are the band columns. Each test routes DataDecoder's command sender into a list, so the packets
 * a tap or drag produces can be compared with PacketBuilder output. The first test picks a value
 * on a band column and steps it with the bar's plus and minus buttons; the second checks that one
 * slider change sends one packet.
 */
package app.ui.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

@RunWith(RobolectricTestRunner.class)
public class EqSetupFragmentTest {

    /**
     * Sends a down then an up touch at (1, 1), so the button's touch handling runs as it would for
     * a finger, not only its click listener; both events carry time 0.
     */
    private static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Shows the EQ page of hw 178 in a plain activity and returns its setup bar fragment. */
    private static Fragment showSetup() {
        // The hardware code and effect mode are set on the singleton before the page is created,
        // so its first build already uses them.
        SystemState.getInstance().setHwCode(178);
        SystemState.getInstance().efxMode = 0;
        EqFragment page = new EqFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Runs work the page posted while it was being created, so that work is done before
        // refreshAll and before the child fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        page.refreshAll();
        return page.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void plusAndMinusEditTheValueClickedOnABandColumn() {
        // Band 5 is index 4. Starting it at gain 18 and Q 5 means plus on gain gives 19 and minus
        // on Q gives 4, the values in the two expected packets.
        SystemState.getInstance().eqGains[4] = 18;
        SystemState.getInstance().qValues[4] = 5;
        Fragment setup = showSetup();
        View bar = setup.getView();
        // The setup bar's fifth child fragment is taken as the column for band 5.
        View band5 = setup.getChildFragmentManager().getFragments().get(4).getView();
        List<byte[]> sent = new ArrayList<>();
        // The sender is swapped only after setup, so nothing sent while the page was built is
        // counted.
        DataDecoder.getInstance().setCommandSender(data -> sent.add(data));

        band5.findViewById(R.id.tv_ch_gain).performClick();
        press(bar.findViewById(R.id.btn_peq_add));
        band5.findViewById(R.id.tv_ch_q).performClick();
        press(bar.findViewById(R.id.btn_peq_sub));
        // Only the plus and minus presses send; selecting the gain or Q label adds no packet.
        assertEquals(2, sent.size());
        assertArrayEquals(PacketBuilder.buildPairCommandFC(4, 19), sent.get(0));
        assertArrayEquals(PacketBuilder.buildPairCommandF5(4, 4), sent.get(1));

        // the frequency label picks frequency editing: the band's frequency steps up
        band5.findViewById(R.id.tv_ch_freq).performClick();
        assertTrue(band5.findViewById(R.id.tv_ch_freq).isSelected());
        String before = text(band5, R.id.tv_ch_freq);
        press(bar.findViewById(R.id.btn_peq_add));
        // After the step, the bar's parameter text is the column's new frequency followed by "Hz".
        assertEquals(text(band5, R.id.tv_ch_freq) + "Hz", text(bar, R.id.tv_peq_params));
        assertTrue(Integer.parseInt(text(band5, R.id.tv_ch_freq)) > Integer.parseInt(before));
    }

    @Test
    public void aGainDragIsSentOnce() {
        Fragment setup = showSetup();
        SeekBar gain = setup.getChildFragmentManager().getFragments().get(4).getView().findViewById(R.id.seekbar_eq_setting);
        List<byte[]> sent = new ArrayList<>();
        DataDecoder.getInstance().setCommandSender(sent::add);
        // Calls the listener directly as a user change to progress 9; the test expects that single
        // change to produce exactly one packet.
        shadowOf(gain).getOnSeekBarChangeListener().onProgressChanged(gain, 9, true);
        assertEquals(1, sent.size());
    }
}
