/*
 * Exercises the main grid and the source pages against the unit. Tapping a main entry sends that
 * source's mode command and opens its page with the mode title in tv_curr_mode. Reports from the
 * unit fill in radio frequency, track details, Bluetooth link state, aux mode and DAB service.
 * Most checks pair a tap with the exact packet list from sent(), and a report with the text the
 * page then shows. The command helper gives the hex of a packet built with no value, the form the
 * mode and playback buttons here take.
 */
package com.caltetor.nosio_application.activity;

import static app.bt.command.IndexTable.MsgId.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import app.bt.command.IndexTable.MsgId;
import app.bt.command.IndexTable.SettingMsg;
import app.bt.command.PacketBuilder;
import app.ui.general.AuxEntryFragment;
import app.ui.general.BluetoothPlayerFragment;
import app.ui.general.DabFragment;
import app.ui.general.MainFragment;
import app.ui.general.RadioFragment;
import app.ui.general.RadioSettingsFragment;
import app.ui.general.UsbFragment;

import com.db.deaf_bonce_application.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main grid and the source pages, with the unit's reports. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest extends AppHarness {

    private static String command(MsgId id) {
        return hex(PacketBuilder.buildCommandWithValue(id, null));
    }

    @Test
    public void eachEntrySendsItsModeAndTheReportSwitchesPageAndTitle() {
        // Both tests that open the USB page set this display value before connecting.
        unit.setDisplay(0x02, 0x00, 0x00, 0x00, 0x80);
        connect(0xB2);
        // Each row holds the main entry id, the mode it must send, the page it opens and the title
        // expected in tv_curr_mode.
        Object[][] entries = {
                {R.id.tv_main_entry_radio, MSG_SYS_RADIO, RadioFragment.class, R.string.main_entry_radio},
                {R.id.tv_main_entry_bt, MSG_SYS_BT, BluetoothPlayerFragment.class, R.string.main_entry_bt},
                {R.id.tv_main_entry_usb, MSG_SYS_USB, UsbFragment.class, R.string.main_entry_usb},
                {R.id.tv_main_entry_aux, MSG_SYS_AUX_IN, AuxEntryFragment.class, R.string.main_entry_aux}};
        for (Object[] entry : entries) {
            // Each tap must send only its own mode packet, and btn_back must bring main back
            // before the next row, so the rows do not lean on one another.
            tap((int) entry[0]);
            assertEquals(List.of(command((MsgId) entry[1])), sent());
            assertTrue(showing((Class<?>) entry[2]));
            assertFalse(showing(MainFragment.class));
            assertEquals(string((int) entry[3]), text(R.id.tv_curr_mode));
            tap(R.id.btn_back);
            assertTrue(showing(MainFragment.class));
        }
        // a source chosen on the unit itself
        report(MSG_SYS_DISC.getCode());
        // A disc report reuses the USB page but with the disc title.
        assertTrue(showing(UsbFragment.class));
        assertEquals(string(R.string.main_entry_disc), text(R.id.tv_curr_mode));
    }

    @Test
    public void radioShowsTheReportedFrequencyAndSendsItsButtonsAndSettings() {
        connect(0xB2);
        tap(R.id.tv_main_entry_radio);
        // Called only to drop the mode packet from the entry tap, so the check below holds just
        // the two button packets.
        sent();
        // Bytes 0x26 and 0x7A read as 0x267A = 9850, shown with two decimals as 98.50.
        report(MSG_RADIO_FREQ.getCode(), 0, 0x26, 0x7A);
        assertEquals("98.50", text(RadioFragment.class, R.id.tv_radio_freq));
        tap(in(RadioFragment.class, R.id.btn_radio_next));
        tap(in(RadioFragment.class, R.id.btn_search));
        // Next and search go out in tap order as value-less packets.
        assertEquals(List.of(command(MSG_RADIO_NEXT), command(MSG_RADIO_AS)), sent());

        tap(in(RadioFragment.class, R.id.btn_settings));
        assertTrue(showing(RadioSettingsFragment.class));
        // One step up on the RDS row sends the RDS setting with value 1.
        step(RadioSettingsFragment.class, R.id.sbll_rds, R.id.tv_add);
        assertEquals(List.of(hex(PacketBuilder.buildAppSettingCommand(SettingMsg.MSG_RDS_ON_OFF.getCode(), 1))), sent());
    }

    /** The disc image turns over a second while the page shows playing, and stands otherwise. */
    private void assertDiscTurns(Class<?> page, boolean turns) {
        // The rotation is compared before and after one second of looper time, so any change at
        // all counts as turning.
        float angle = in(page, R.id.iv_disk).getRotation();
        run(1000);
        assertEquals(turns, in(page, R.id.iv_disk).getRotation() != angle);
    }

    @Test
    public void usbPageShowsTheTrackAndSendsPlayControls() {
        unit.setDisplay(0x02, 0x00, 0x00, 0x00, 0x80);
        connect(0xB2);
        tap(R.id.tv_main_entry_usb);
        sent();
        // Text reports carry the string as one byte per character.
        report(MSG_MUSIC_ID3_FILE_NAME.getCode(), 'S', 'o', 'n', 'g');
        report(MSG_MUSIC_ID3_ARTIST.getCode(), 'B', 'a', 'n', 'd');
        // A total time of 3, 5 is shown zero-padded as 03:05.
        report(MSG_MUSIC_TOTAL_TIME.getCode(), 3, 5);
        assertEquals("Song", text(UsbFragment.class, R.id.tv_song));
        assertEquals("Band", text(UsbFragment.class, R.id.tv_artist));
        assertEquals("03:05", text(UsbFragment.class, R.id.tv_all_time));
        tap(in(UsbFragment.class, R.id.btn_play));
        tap(in(UsbFragment.class, R.id.btn_next));
        assertEquals(List.of(command(MSG_MUSIC_PP), command(MSG_MUSIC_NEXT_FILE)), sent());
        // Play state follows the unit's report, not the play tap: the disc turns after
        // MSG_MUSIC_PLAY and stands after MSG_MUSIC_PAUSE.
        report(MSG_MUSIC_PLAY.getCode());
        assertDiscTurns(UsbFragment.class, true);
        report(MSG_MUSIC_PAUSE.getCode());
        assertDiscTurns(UsbFragment.class, false);
    }

    @Test
    public void bluetoothPlayerShowsTheLinkAndTitleAndSendsPlayPause() {
        connect(0xB2);
        tap(R.id.tv_main_entry_bt);
        sent();
        // Link status 1 shows as connected, yet the disc stays still even after the play tap;
        // status 2 below starts it, so turning follows the reported link status rather than the
        // tap.
        report(MSG_RCSP_BT_CONNECT.getCode(), 1);
        report(MSG_MUSIC_ID3_TITLE.getCode(), 'T', 'u', 'n', 'e');
        assertEquals(string(R.string.bt_audio_connected), text(BluetoothPlayerFragment.class, R.id.tv_bt_status));
        assertEquals("Tune", text(BluetoothPlayerFragment.class, R.id.tv_song));
        tap(in(BluetoothPlayerFragment.class, R.id.btn_play));
        assertEquals(List.of(command(MSG_BT_PLAY_PAUSE)), sent());
        assertDiscTurns(BluetoothPlayerFragment.class, false);
        report(MSG_RCSP_BT_CONNECT.getCode(), 2);
        assertDiscTurns(BluetoothPlayerFragment.class, true);
        // the same title report outside Bluetooth mode goes to the USB page instead
        report(MSG_SYS_USB.getCode());
        report(MSG_MUSIC_ID3_TITLE.getCode(), 'X');
        assertEquals("Tune", text(BluetoothPlayerFragment.class, R.id.tv_song));
    }

    @Test
    public void auxPageNamesEachAuxModeTheUnitReports() {
        connect(0xB2);
        tap(R.id.tv_main_entry_aux);
        assertTrue(showing(AuxEntryFragment.class));
        assertEquals(string(R.string.main_entry_aux), text(AuxEntryFragment.class, R.id.tv_icon_name));
        // Each row pairs an aux-family mode code with the name that both the aux page icon and the
        // title bar must show after that report.
        int[][] modes = {{MSG_SYS_OPT.getCode(), R.string.main_entry_opt}, {MSG_SYS_COX.getCode(), R.string.main_entry_cox},
                {MSG_SYS_ANDROID_HIGH.getCode(), R.string.main_entry_high}};
        for (int[] mode : modes) {
            report(mode[0]);
            assertEquals(string(mode[1]), text(AuxEntryFragment.class, R.id.tv_icon_name));
            assertEquals(string(mode[1]), text(R.id.tv_curr_mode));
        }
        // After leaving for main, a COX report alone reopens the aux page, already named for COX.
        tap(R.id.btn_back);
        report(MSG_SYS_COX.getCode());
        assertTrue(showing(AuxEntryFragment.class));
        assertEquals(string(R.string.main_entry_cox), text(AuxEntryFragment.class, R.id.tv_icon_name));
    }

    @Test
    public void dabPageShowsTheServiceReportAndSendsAPick() {
        connect(0xB2);
        // The DAB page is opened by the report alone; no entry is tapped.
        report(MSG_SYS_DAB.getCode());
        assertTrue(showing(DabFragment.class));
        assertEquals(string(R.string.main_entry_dab), text(R.id.tv_curr_mode));
        report(MSG_DAB_CONNECT.getCode(), 1);
        report(MSG_DAB_SIGNAL_SNR.getCode(), 3);
        report(MSG_DAB_NAME.getCode(), 'R', 'a', 'd', 'i', 'o', ' ', '1');
        // Frequency bytes 0x00 0x02 0xD4 0x10 make 0x0002D410 = 185360, shown with three decimals
        // as 185.360 MHz.
        report(MSG_DAB_CURR_FREQ.getCode(), 0x00, 0x02, 0xD4, 0x10);
        assertEquals("Radio 1", text(DabFragment.class, R.id.stv_name));
        assertEquals("185.360 MHz", text(DabFragment.class, R.id.stv_channel));
        // Drops anything sent so far, so the check below sees only the channel pick.
        sent();
        GridView channels = (GridView) in(DabFragment.class, R.id.gv_dab_channel);
        // performItemClick needs a view, so the adapter builds one for position 6, and 6 is passed
        // as both position and id; the pick is only checked after run(200) has let posted work
        // run.
        channels.performItemClick(channels.getAdapter().getView(6, null, channels), 6, 6);
        run(200);
        assertEquals(List.of(hex(PacketBuilder.buildCommandWithValue(MSG_DAB_SEL_ID, 6))), sent());
    }
}
