/*
 * Opens BtDeviceDialog on a Robolectric activity, puts HeadUnitStandIn units in range or none at
 * all, advances the main looper, and checks the rows of the device list and the addresses passed
 * to onDeviceSelected.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.caltetor.nosio_application.stub.HeadUnitStandIn;
import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    /**
     * Addresses reported by onDeviceSelected, in order.
     */
    private final List<String> told = new ArrayList<>();

    /** The device picker, shown and scanning, with the tapped addresses going to told. */
    private BtDeviceDialog showDevicePicker() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BtDeviceDialog picker = new BtDeviceDialog(host);
        picker.setListener(new DeviceDialogListener() {
            @Override
            public void onDeviceSelected(String address) {
                told.add(address);
            }

            @Override
            public void onEnableLocation() {
            }
        });
        picker.show(host.getSupportFragmentManager(), "devices");
        // Idle so the show transaction runs and the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void tapRow(ListView list, int row) {
        // Builds the row view through the adapter and clicks it as a tap would, with the row as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void devicePickerListsAUnitOnceAndReportsTheAddressTapped() {
        BtDeviceDialog picker = showDevicePicker();
        // both units advertise every 200 ms, so each is seen several times
        new HeadUnitStandIn().putInRange();
        HeadUnitStandIn second = new HeadUnitStandIn("66:77:88:99:AA:BB").putInRange();
        // One second of looper time lets each unit be heard several times, yet one row per unit is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = picker.getView().findViewById(R.id.new_devices);
        assertEquals(2, list.getCount());
        tapRow(list, 1);
        assertEquals(Arrays.asList(second.getAddress()), told);
    }

    @Test
    public void devicePickerWithNoUnitHeardShowsARowThatPicksNothing() {
        BtDeviceDialog picker = showDevicePicker();
        // 31 s of looper time pass with no unit in range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        ListView list = picker.getView().findViewById(R.id.new_devices);
        assertEquals(1, list.getCount());
        tapRow(list, 0);
        // Tapping the only row must report no address.
        assertTrue(told.isEmpty());
    }
}
