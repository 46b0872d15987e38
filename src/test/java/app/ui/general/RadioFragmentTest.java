/*
 * Tests RadioFragment's band button and the display it builds from SystemState's zone config.
 * showRadio hooks the sender into the sent list before attaching a fresh fragment. The band test
 * sets the current band and each band's channel index on the singleton, then checks the
 * buildCommand48 packet each click sends. The display test sets an AM band, a frequency and a
 * preset slot, calls updateView, and reads the labels, the checked preset and which status lamps
 * show.
 */
package app.ui.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioFragmentTest {

    private final List<byte[]> sent = new ArrayList<>();

    private RadioFragment showRadio() {
        // The sender is hooked before the fragment exists, so anything sent while attaching would
        // also be counted; the first test's count of three shows that attaching sends nothing.
        DataDecoder.getInstance().setCommandSender(sent::add);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RadioFragment radio = new RadioFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, radio).commitNow();
        return radio;
    }

    @Test
    public void bandButtonWrapsAfterTheLastBandAndCarriesThatBandsChannel() {
        RadioFragment radio = showRadio();
        SystemState state = SystemState.getInstance();
        SystemState.ZoneConfig zones = state.getZones();
        // Band 2 with channel 4. With AM off, the click goes from band 2 straight to 0, giving (0,
        // 4). The band is still 2 at the second click, since it then goes to 3, giving (3, 4).
        // From band 4 the third click wraps to 0, giving (0, 1). The second value is always the
        // channel of the band clicked from.
        zones.setBand(2);
        zones.getChannels()[2].setChannelIndex(4);

        state.setAmEnabled(false);
        radio.getView().findViewById(R.id.btn_band).performClick();
        state.setAmEnabled(true);
        radio.getView().findViewById(R.id.btn_band).performClick();
        zones.setBand(4);    // AM2, the last of the five bands
        zones.getChannels()[4].setChannelIndex(1);
        radio.getView().findViewById(R.id.btn_band).performClick();

        assertEquals(3, sent.size());
        assertArrayEquals(PacketBuilder.buildCommand48(0, 4), sent.get(0));
        assertArrayEquals(PacketBuilder.buildCommand48(3, 4), sent.get(1));
        assertArrayEquals(PacketBuilder.buildCommand48(0, 1), sent.get(2));
    }

    @Test
    public void amBandShowsKilohertzAndTheOneBasedPresetSlot() {
        RadioFragment radio = showRadio();
        // RDS is off here, so only the ST lamp is expected to stay visible.
        SystemState.getInstance().rdsValue = 0;
        SystemState.ZoneConfig zones = SystemState.getInstance().getZones();
        zones.setBand(3);
        zones.setFrequency(999);
        // Channel index 2 checks slot 2, and the value stored at position 1 (1404) is shown in
        // slot 2, so the slots count from one over a zero-based value array.
        zones.getChannels()[3].setChannelIndex(2);
        zones.getChannels()[3].setChannelValue(1, 1404);

        // The state was changed after the fragment was attached, so updateView is called directly
        // to redraw it.
        radio.updateView();

        View root = radio.getView();
        assertEquals("AM1", ((TextView) root.findViewById(R.id.tv_radio_brand)).getText().toString());
        // On AM the frequency 999 is shown as it is, with the unit KHz.
        assertEquals("999", ((TextView) root.findViewById(R.id.tv_radio_freq)).getText().toString());
        assertEquals("KHz", ((TextView) root.findViewById(R.id.tv_radio_unit)).getText().toString());
        View slot2 = root.findViewById(R.id.layout_ch2);
        assertEquals("1404", ((TextView) slot2.findViewById(R.id.tv_radio_freq)).getText().toString());
        assertTrue(((RadioButton) slot2.findViewById(R.id.rb_radio_ch_freq)).isChecked());
        // RDS off: only the ST lamp stays
        assertEquals(View.GONE, root.findViewById(R.id.layout_radio_status_af).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_radio_status_st).getVisibility());
    }
}
