/*
 * Checks which packets controls on the settings and RGB pages send. setUp clears the SystemState
 * singleton and routes DataDecoder's sender into sent before each test. show attaches a page and
 * idles the looper. assertSent compares everything sent so far with the expected packets, in
 * order, and then empties the list, so each check covers only the actions since the previous one.
 */
package app.ui.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules inside the settings and RGB pages: which packet a control sends, and when. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndRgbRulesTest {
    private final List<byte[]> sent = new ArrayList<>();

    @Before
    public void setUp() {
        // Dropping the singleton keeps the hardware code and other values set by earlier tests out
        // of this one.
        SystemState.instance = null;
        DataDecoder.getInstance().setCommandSender(sent::add);
    }

    private View show(Fragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page.getView();
    }

    private void assertSent(byte[]... packets) {
        // deepToString prints each byte array's contents, so the strings match only when the
        // count, the order and every byte agree.
        assertEquals(Arrays.deepToString(packets), Arrays.deepToString(sent.toArray()));
        sent.clear();
    }

    @Test
    public void pinIsSentOnlyWithFourCharacters() {
        View page = show(new SettingsFragment());
        EditText pin = page.findViewById(R.id.ed_bt_pin);
        // A three-character PIN sends nothing; a four-character PIN is sent as its four ASCII
        // bytes.
        pin.setText("123");
        page.findViewById(R.id.btn_bt_pin_update).performClick();
        assertSent();
        pin.setText("4321");
        page.findViewById(R.id.btn_bt_pin_update).performClick();
        assertSent(PacketBuilder.buildBtPinCodeCommand(new byte[]{'4', '3', '2', '1'}));
    }

    @Test
    public void colourGoesToOneLightOrToTheChosenDisplay() {
        // On hardware 2 a colour button sends a single RGB command; red is expected as value 1.
        SystemState.getInstance().setHwCode(2);
        RgbFragment rgb = new RgbFragment();
        View page = show(rgb);
        page.findViewById(R.id.btn_red).performClick();
        assertSent(PacketBuilder.buildRgbCommand(1));

        // On hardware 180, after refreshUi, the display-mode row appears. Picking the third mode
        // sends its own colour item packet, (2, 0, 0, 0), before blue sends (2, 0, 0, 3).
        SystemState.getInstance().setHwCode(180);
        rgb.refreshUi();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_rgb_display_mode).getVisibility());
        page.findViewById(R.id.tv_rgb_display_mode_3).performClick();
        page.findViewById(R.id.btn_blue).performClick();
        assertSent(PacketBuilder.buildColorItemCommand(2, 0, 0, 0), PacketBuilder.buildColorItemCommand(2, 0, 0, 3));
    }
}
