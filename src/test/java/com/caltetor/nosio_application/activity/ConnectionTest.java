package com.caltetor.nosio_application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.log.PrefsStore;
import app.ui.general.MainFragment;

import com.db.deaf_bonce_application.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Launch, connect, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppHarness {

    @Test
    public void launchShowsTitleBarAndMainPageWithTheServiceBound() {
        // screen() gathers only the texts of views that are shown, so these titles and entries are
        // visible at launch.
        List<String> screen = screen();
        assertTrue(screen.containsAll(List.of(string(R.string.title_bar), string(R.string.title_connect),
                string(R.string.main_entry_radio), string(R.string.main_entry_bt))));
        assertTrue(shown(R.id.layout_main_grid));
        assertFalse(shown(R.id.tv_radio_brand));
        // Exactly one service connection is bound once launch finishes.
        assertEquals(1, shadowOf(app.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void bluetoothOffAsksToEnableThenThePickedUnitConnectsAndIsRemembered() {
        // With the adapter off, tapping connect starts the request-enable activity for a result
        // instead of connecting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(R.id.btn_dev_connect);
        ShadowActivity.IntentForResult ask = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is turned on before the result is delivered; running for 1000 ms lets the
        // device picker appear.
        shadowOf(app).receiveResult(ask.intent, Activity.RESULT_OK, null);
        run(1000);
        // no remembered device: the picker lists the unit it hears
        DialogFragment picker = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("dialog_style");
        ListView list = picker.getView().findViewById(R.id.new_devices);
        // Taps the first row of the picker's new-device list; 2000 ms of looper time lets the
        // connection complete.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        run(2000);

        // The first frame the app writes after connecting is the ORDER frame with payload F0.
        assertEquals(order(0xF0), sent().get(0));
        assertEquals(string(R.string.dev_connect_ok), toast());
        assertTrue(connectButton().isChecked());
        assertTrue(screen().contains(string(R.string.title_volume)));
        // The unit's address is stored under app_data/bt_address, the same key connect() fills in
        // to connect without the picker.
        assertEquals(unit.getAddress(), PrefsStore.getPreference(app, "app_data", "bt_address", ""));
    }

    @Test
    public void unitWithoutStatusReportFailsAfterTheWait() throws Exception {
        // an empty status frame never parses, so no DISPLAY settles the link
        unit.setDisplay();
        connect(0xB2);
        assertEquals(string(R.string.dev_connecting), toast());
        // Each tick sleeps 220 ms of real time and runs 200 ms of looper time, so 52 ticks give
        // the app's timer thread time to give up and show the failure toast.
        ticks(52);
        assertEquals(string(R.string.dev_connect_fail), toast());
        assertFalse(connectButton().isChecked());
        assertFalse(unit.isConnected());
    }

    @Test
    public void disconnectFromTheTitleBarAndTheUnitsIdleReportBothDropTheLink() {
        connect(0xB2);
        tap(R.id.btn_dev_connect);
        assertEquals(string(R.string.dev_disconnected), toast());
        assertFalse(unit.isConnected());
        assertFalse(connectButton().isChecked());

        // IDLE: the main page at once, the link a second later
        connect(0xB2);
        // The radio page is opened first, so the return to the main page after the IDLE report
        // (payload 0x00) can be seen.
        tap(R.id.tv_main_entry_radio);
        unit.pushReport(0x00);
        run(500);
        // After 500 ms the main page is already back while the link is still up; after another 600
        // ms the link has dropped with the disconnected toast.
        assertTrue(showing(MainFragment.class));
        assertTrue(unit.isConnected());
        run(600);
        assertEquals(string(R.string.dev_disconnected), toast());
        assertFalse(unit.isConnected());
    }
}
