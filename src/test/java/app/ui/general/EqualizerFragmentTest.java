/*
 * Tests EqualizerFragment's band sliders and its preset button on several hardware codes. show
 * sets the hardware code and effect mode on the singleton, attaches a fresh page, refreshes its
 * bands and then points DataDecoder's sender at the shared sent list, so every page built within
 * one test adds to the same list. drag calls a band layout's seek bar listener directly, as a
 * change made by the user.
 */
package app.ui.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {
    private final List<byte[]> sent = new ArrayList<>();

    private EqualizerFragment show(int hwCode) {
        SystemState.getInstance().setHwCode(hwCode);
        SystemState.getInstance().efxMode = 0;
        EqualizerFragment page = new EqualizerFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.refreshBands();
        // The sender is hooked after refreshBands, so only the drags and clicks of the test are
        // recorded.
        DataDecoder.getInstance().setCommandSender(data -> sent.add(data));
        return page;
    }

    private void drag(EqualizerFragment page, int band, int progress) {
        SeekBar bar = page.getView().findViewById(band).findViewById(R.id.seekbar_eq);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void bandSliderSendsGainByModelAndQInQMode() {
        // 161/163 address the band through indexValues
        drag(show(161), R.id.layout_peq_5, 12);
        // With hardware 0 the gain packet uses band index 4 directly. After btn_eq_gain_q the same
        // slider sends Q through F5 instead, and progress 3 is expected to arrive as value 4.
        EqualizerFragment page = show(0);
        drag(page, R.id.layout_peq_5, 30);
        page.getView().findViewById(R.id.btn_eq_gain_q).performClick();
        drag(page, R.id.layout_peq_5, 3);

        // Three drags give three packets, one per drag, in the order they were made.
        assertEquals(3, sent.size());
        assertArrayEquals(PacketBuilder.buildPairCommandFC(IndexTable.indexValues[4], 12), sent.get(0));
        assertArrayEquals(PacketBuilder.buildPairCommandFC(4, 30), sent.get(1));
        assertArrayEquals(PacketBuilder.buildPairCommandF5(4, 4), sent.get(2));
    }

    @Test
    public void presetButtonWrapsAfterTheModelsPresetCount() {
        // For each model the preset button is clicked twice starting from mode 8. Hardware 178
        // ends at 10, while hardware 2 wraps back to 1, so where the count wraps depends on the
        // model.
        for (int hwCode : new int[] {2, 178}) {
            View efx = show(hwCode).getView().findViewById(R.id.btn_eq_efx);
            // Set after show, so that the two clicks start from mode 8 whatever the page set while
            // refreshing.
            SystemState.getInstance().efxMode = 8;
            efx.performClick();
            efx.performClick();
            assertEquals(hwCode == 2 ? 1 : 10, SystemState.getInstance().efxMode);
        }
        // The last packet comes from the second click on 178, which reaches mode 10; it is the
        // stadium preset command, which carries no value.
        assertArrayEquals(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_SETTING_EQ_STADIUM, null),
                sent.get(sent.size() - 1));
    }
}
