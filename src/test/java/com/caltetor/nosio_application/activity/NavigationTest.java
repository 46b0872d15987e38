/*
 * Covers the map entry and back navigation on MainActivity. The map entry hands the last known
 * location to a geo VIEW intent only once fine location permission is granted. Back pops pages
 * until the main page, and there it asks before finishing. A DAB report lifts the full-screen EQ
 * page back to portrait and restores the title bar.
 */
package com.caltetor.nosio_application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.bt.command.IndexTable.MsgId;
import app.ui.general.DabFragment;
import app.ui.general.EqualizerFragment;
import app.ui.general.MainFragment;
import app.ui.general.RadioFragment;
import app.ui.general.RadioSettingsFragment;
import app.ui.general.VolumeFragment;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map entry and the way back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppHarness {

    @Test
    public void mapEntryOpensTheKnownFixAndWithoutPermissionOnlyLogs() {
        connect(0xB2);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(9.25);
        // Both the GPS and network providers are enabled with the same fix, so the expected geo
        // string does not depend on which provider the app reads.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).setLastKnownLocation(provider, fix);
        }
        tap(R.id.tv_main_entry_nav);
        // Without the permission the tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(R.id.tv_main_entry_nav);
        // With the permission the fix becomes geo:48.5,9.25: latitude, then longitude, as plain
        // decimals.
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:48.5,9.25", map.getDataString());
    }

    @Test
    public void backWalksThePagesToMainAndOnMainAsksToExit() {
        connect(0xB2);
        tap(R.id.tv_main_entry_radio);
        tap(in(RadioFragment.class, R.id.btn_settings));
        assertTrue(showing(RadioSettingsFragment.class));
        // Back from a sub-page returns to the page that opened it, so radio settings and volume
        // both lead back to radio.
        back();
        assertTrue(showing(RadioFragment.class));
        tap(R.id.btn_page_vol);
        assertTrue(showing(VolumeFragment.class));
        back();
        assertTrue(showing(RadioFragment.class));
        // The on-screen back button takes radio straight to main and is hidden there.
        tap(R.id.btn_back);
        assertTrue(showing(MainFragment.class));
        assertFalse(shown(R.id.btn_back));

        // On main, back raises the exit dialog and no keeps the activity alive; the dialog is
        // looked up again after the second back before yes finishes the activity.
        back();
        DialogFragment ask = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("message_dialog");
        assertEquals(string(R.string.exit_warn), text(R.id.tv_message_title, ask));
        tap(ask.getView().findViewById(R.id.btn_msg_no));
        assertFalse(app.isFinishing());
        back();
        ask = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("message_dialog");
        tap(ask.getView().findViewById(R.id.btn_msg_yes));
        assertTrue(app.isFinishing());
    }

    @Test
    public void dabReportOnTheFullScreenEqPageRestoresPortraitAndTitleBar() {
        connect(0xB2);
        tap(R.id.layout_page_eq);
        tap(in(EqualizerFragment.class, R.id.btn_eq_chart));
        // Requested orientation 0 is SCREEN_ORIENTATION_LANDSCAPE and the 1 below is
        // SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(0, app.getRequestedOrientation());
        // A DAB mode report while the chart page is up switches to the DAB page, and with it the
        // title bar and portrait come back.
        report(MsgId.MSG_SYS_DAB.getCode());
        assertTrue(showing(DabFragment.class));
        assertTrue(shown(R.id.layout_self));
        assertEquals(1, app.getRequestedOrientation());
    }

    /**
     * Reads a text view inside a dialog fragment's view; getView() must be non-null, so the dialog
     * has to be showing already.
     */
    private static String text(int id, DialogFragment dialog) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}
