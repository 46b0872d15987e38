/*
 * Drives the DAB page in a plain Robolectric activity. The test writes a track state into the
 * shared SystemState track info, asks the fragment to refresh, lays out the channel grid at a
 * fixed size, and checks which cell is highlighted and that the scan dialog shows. A second
 * refresh with track number 100 checks that the scan ends and the track number reads 0 again.
 */
package app.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DabFragmentTest {

    @Test
    public void tunedFrequencyLightsItsChannelAndScanProgressShowsUntilDone() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DabFragment dab = new DabFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dab).commitNow();
        // The test expects refreshStatus to read this track info from the singleton, so the
        // setters below decide what the page shows.
        SystemState.TrackInfo info = SystemState.getInstance().getTrackInfo();
        info.setPlaying(true);
        info.setSnr(9);
        info.setFrequency(185360);
        info.setTrackNumber(40);

        dab.refreshStatus();

        View root = dab.getView();
        GridView grid = root.findViewById(R.id.gv_dab_channel);
        // A GridView creates its child cells only when measured and laid out; exact 900 by 4000
        // bounds give it room to create at least seven cells, so child 6 exists.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 4000);
        // Frequency 185360 is expected to light cell 6, labelled "6C"; its neighbour, cell 5,
        // keeps no background.
        assertEquals("6C", ((TextView) grid.getChildAt(6).findViewById(R.id.tv_channel)).getText().toString());
        assertNotNull(grid.getChildAt(6).getBackground());
        assertNull(grid.getChildAt(5).getBackground());
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan.isShowing());

        // Track number 100 is what ends the scan here: after the refresh the dialog is closed and
        // the track number is back to 0.
        info.setTrackNumber(100);
        dab.refreshStatus();
        assertFalse(scan.isShowing());
        assertEquals(0, info.getTrackNumber());
    }
}
