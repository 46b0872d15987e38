/*
 * Pins down link rules that the pages depend on. The hardware code and the display status decide
 * which main entries appear. Only frames sent as mode reports change the page. An unknown hardware
 * code or a status of 0xFF ends the link, showing the disconnect toast.
 */
package com.caltetor.nosio_application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.general.MainFragment;
import app.ui.general.RadioFragment;

import com.caltetor.nosio_application.stub.HeadUnitStandIn;
import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: entries per hardware code, frame types, the unit's teardown. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest extends AppHarness {

    @Test
    public void hardwareCodeAndStatusDecideTheEntriesAndUnknownCodesAreDropped() {
        // 0xB2 shows the aux and wheel-key entries but not SD or DAB; the connect-button tap after
        // each case drops the link before the next code is tried.
        connect(0xB2);
        assertTrue(shown(R.id.tv_main_entry_aux));
        assertTrue(shown(R.id.tv_main_entry_swi));
        assertFalse(shown(R.id.tv_main_entry_sd));
        assertFalse(shown(R.id.tv_main_entry_dab));
        tap(R.id.btn_dev_connect);

        // DISPLAY byte 1 bit 6: the system is not initialised, so no aux entry
        unit.setDisplay(0x00, 0x40, 0x00, 0x00, 0x80);
        connect(0xB0);
        assertFalse(shown(R.id.tv_main_entry_aux));
        assertFalse(shown(R.id.tv_main_entry_swi));
        assertTrue(shown(R.id.tv_main_entry_radio));
        tap(R.id.btn_dev_connect);

        // 0xA4 is not accepted: the link is torn down, the disconnect toast shows and the connect
        // button is left unchecked.
        connect(0xA4);
        assertEquals(string(R.string.dev_disconnected), toast());
        assertFalse(unit.isConnected());
        assertFalse(connectButton().isChecked());
    }

    @Test
    public void modeReportsCountOnlyAsOrderFrames() {
        connect(0xB2);
        // The same 0x02 byte in status, time, type 4 and SWC frames leaves the main page in place
        // even after 600 ms, while the same byte through report() opens the radio page.
        for (int type : new int[] {HeadUnitStandIn.STATUS, HeadUnitStandIn.TIME, 4, HeadUnitStandIn.SWC}) {
            unit.pushFrame(type, 0x02);
            run(600);
            assertTrue(showing(MainFragment.class));
        }
        report(0x02);
        assertTrue(showing(RadioFragment.class));
    }

    @Test
    public void accOffFromTheUnitDropsTheLinkAtOnce() {
        connect(0xB2);
        tap(R.id.tv_main_entry_radio);
        // Status byte 0xFF ends the link within 100 ms, but the page only returns to main within
        // the following 600 ms.
        unit.pushFrame(HeadUnitStandIn.STATUS, 0xFF);
        run(100);
        assertFalse(unit.isConnected());
        assertEquals(string(R.string.dev_disconnected), toast());
        assertFalse(connectButton().isChecked());
        run(600);
        assertTrue(showing(MainFragment.class));
    }
}
