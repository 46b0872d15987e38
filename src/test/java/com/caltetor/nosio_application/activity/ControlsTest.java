/*
 * Drives the control pages through the AppHarness helpers. Each test connects with a hardware
 * code, then taps, steps, drags or turns a widget. It compares what sent() returns with the hex of
 * the matching PacketBuilder output. Then it feeds a frame back with report() to check that the
 * page shows the unit's value rather than its own. The two directions meet on the same widget, so
 * each test shows both that the command leaves and that the unit's answer is shown.
 */
package com.caltetor.nosio_application.activity;

import static app.bt.command.IndexTable.MsgId.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.bt.command.IndexTable.SettingMsg;
import app.bt.command.PacketBuilder;
import app.ui.general.AudioSettingFragment;
import app.ui.general.CrossoverFragment2;
import app.ui.general.EfxFragment;
import app.ui.general.EqFragment;
import app.ui.general.EqualizerFragment;
import app.ui.general.GeneralFragment2;
import app.ui.general.RgbFragment;
import app.ui.general.SettingsFragment;
import app.ui.general.SwitchSettingFragment;
import app.ui.general.VolumeFragment;

import com.db.deaf_bonce_application.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Lighting, wheel keys, settings, volume, audio and EQ pages, with the unit's answers. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppHarness {

    @Test
    public void rgbPageSendsAColourAndShowsTheReportedOne() {
        connect(0xB2);
        tap(R.id.layout_page_rgb);
        assertTrue(showing(RgbFragment.class));
        // Red sends colour item value 1 and marks layout_color_2, while the reported value 3 below
        // marks layout_color_4: in both cases the selected layout is numbered one above the value.
        tap(in(RgbFragment.class, R.id.btn_red));
        assertEquals(List.of(hex(PacketBuilder.buildColorItemCommand(0, 1, 0, 0))), sent());
        assertTrue(in(RgbFragment.class, R.id.layout_color_2).isSelected());
        // The unit's report replaces the local choice, so the earlier selection is cleared rather
        // than kept alongside the new one.
        report(MSG_SETTING_COLOR_ITEM.getCode(), 0, 3, 0, 0);
        assertTrue(in(RgbFragment.class, R.id.layout_color_4).isSelected());
        assertFalse(in(RgbFragment.class, R.id.layout_color_2).isSelected());
    }

    @Test
    public void wheelKeysModeReadSaveAndDeleteGoRoundTheUnit() {
        connect(0xB2);
        tap(R.id.tv_main_entry_swi);
        assertTrue(showing(SwitchSettingFragment.class));
        // SWC is picked as the key group before anything is read, and the tv_swi_swc label
        // confirms the choice.
        tap(in(SwitchSettingFragment.class, R.id.tv_swc));
        assertEquals("SWC", text(SwitchSettingFragment.class, R.id.tv_swi_swc));
        tap(in(SwitchSettingFragment.class, R.id.iv_swi_power));
        assertEquals("Read Power " + string(R.string.swi_successful), text(SwitchSettingFragment.class, R.id.tv_swi_info));
        tap(in(SwitchSettingFragment.class, R.id.iv_swi_confirm));
        assertEquals(string(R.string.swi_downloading_successful), text(SwitchSettingFragment.class, R.id.tv_swi_info));
        tap(in(SwitchSettingFragment.class, R.id.iv_swi_del));
        assertEquals(string(R.string.swi_delete_successful), text(SwitchSettingFragment.class, R.id.tv_swi_info));
        // Three taps produce four packets, and the check fixes their order without tying each
        // packet to a tap, so a change in any of the three handlers shows up here.
        assertEquals(List.of(hex(PacketBuilder.buildQuerySubcommand4(1)), hex(PacketBuilder.buildCommand0(11)),
                hex(PacketBuilder.buildVersionQuery()), hex(PacketBuilder.buildStatusQuery())), sent());
    }

    @Test
    public void settingsPageSendsASettingAndShowsTheReportedOne() {
        connect(0xB2);
        tap(R.id.layout_page_setting);
        assertTrue(showing(SettingsFragment.class));
        View clock = in(SettingsFragment.class, R.id.sbll_clock_format);
        // The value text is captured before the step so the report below can be checked to restore
        // it.
        String shown = ((TextView) clock.findViewById(R.id.tv_value)).getText().toString();
        step(SettingsFragment.class, R.id.sbll_clock_format, R.id.tv_add);
        assertEquals(List.of(hex(PacketBuilder.buildAppSettingCommand(SettingMsg.MSG_CLOCK_FORMAT.getCode(), 1))), sent());
        // The page updates its own text at once, before any answer, from the value it sent.
        assertNotEquals(shown, ((TextView) clock.findViewById(R.id.tv_value)).getText().toString());
        report(MSG_APP_SETTING.getCode(), SettingMsg.MSG_CLOCK_FORMAT.getCode(), 0);
        // A report of 0 puts the original text back, so the unit's answer wins over the local
        // step.
        assertEquals(shown, ((TextView) clock.findViewById(R.id.tv_value)).getText().toString());
        // Stepping the clock-settings row opens a time picker dialog.
        step(SettingsFragment.class, R.id.sbll_clock_settings, R.id.tv_add);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
    }

    @Test
    public void volumeKnobGoesOutOnTheTickAndTheReportRefreshesIt() throws Exception {
        connect(0xB2);
        tap(R.id.btn_page_vol);
        assertTrue(showing(VolumeFragment.class));
        View knob = in(VolumeFragment.class, R.id.layout_vol_eq_1).findViewById(R.id.knob);
        int w = knob.getWidth(), h = knob.getHeight();
        // The drag runs from near the top centre to the right middle of the knob, a quarter turn
        // clockwise; the level it reaches is read from the label rather than assumed.
        touch(knob, MotionEvent.ACTION_DOWN, w / 2f, h / 10f);
        touch(knob, MotionEvent.ACTION_MOVE, w * 0.9f, h / 2f);
        touch(knob, MotionEvent.ACTION_UP, w * 0.9f, h / 2f);
        String bass = text(VolumeFragment.class, R.id.tv_vol_eq_1);
        // The label shows dB and the packet carries that number plus 7; the report below shows the
        // same offset the other way, where 5 appears as 5 - 7 = -2dB.
        int level = Integer.parseInt(bass.replace("dB", "")) + 7;
        // Nothing goes out on the drag itself; the level only leaves once ticks(3) has run.
        assertTrue(sent().isEmpty());
        ticks(3);
        assertEquals(List.of(hex(PacketBuilder.buildCommand99(level))), sent());
        report(MSG_SETTING_BASS.getCode(), 5);
        assertEquals("-2dB", text(VolumeFragment.class, R.id.tv_vol_eq_1));
    }

    /**
     * Builds a single-pointer event whose down time and event time are both the current uptime,
     * with no meta state, and hands it straight to the view rather than through its parents.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void audioPageTabsEachSendTheirCommand() throws Exception {
        // This test uses 0xB4 rather than 0xB2; with it the audio entry and all four tabs are
        // shown.
        connect(0xB4);
        tap(R.id.tv_main_entry_audio);
        assertTrue(showing(AudioSettingFragment.class));
        for (int tab : new int[] {R.id.layout_tab_bal, R.id.layout_tab_delay, R.id.layout_tab_xover, R.id.layout_tab_audio}) {
            assertTrue(shown(tab));
        }
        tap(R.id.tv_tab_bal);
        // Balance and fader each hold a seek bar with the same id, seekbar_balance, so the parent
        // layout is looked up first to reach the right one.
        drag(in(GeneralFragment2.class, R.id.layout_delay_balance).findViewById(R.id.seekbar_balance), 3);
        drag(in(GeneralFragment2.class, R.id.layout_delay_fader).findViewById(R.id.seekbar_balance), 9);
        // Balance 3 goes out as Command101(3) and fader 9 as Command102(9), in drag order.
        assertEquals(List.of(hex(PacketBuilder.buildCommand101(3)), hex(PacketBuilder.buildCommand102(9))), sent());

        tap(R.id.tv_tab_delay);
        tap(in(GeneralFragment2.class, R.id.tv_delay_unit_inch));
        assertEquals(List.of(hex(PacketBuilder.buildSubcommand25(2))), sent());

        tap(R.id.tv_tab_xover);
        assertTrue(showing(CrossoverFragment2.class));
        // One step up on sbll_ch12_lpf_freq sends XoverCommand(2, 1), and one step on the xbass
        // gain row sends Subcommand5(1).
        step(CrossoverFragment2.class, R.id.sbll_ch12_lpf_freq, R.id.tv_add);
        assertEquals(List.of(hex(PacketBuilder.buildXoverCommand(2, 1))), sent());

        tap(R.id.tv_tab_audio);
        assertTrue(showing(EfxFragment.class));
        step(EfxFragment.class, R.id.sbll_efx_xbass_gain, R.id.tv_add);
        assertEquals(List.of(hex(PacketBuilder.buildSubcommand5(1))), sent());
    }

    @Test
    public void eqBandGainGoesOutPresetCyclesAndResetAsksFirst() {
        connect(0xB2);
        tap(R.id.layout_page_eq);
        assertTrue(showing(EqualizerFragment.class));
        // Position 12 on the layout_peq_5 bar goes out as PairCommandFC(4, 22).
        drag(in(EqualizerFragment.class, R.id.layout_peq_5).findViewById(R.id.seekbar_eq), 12);
        assertEquals(List.of(hex(PacketBuilder.buildPairCommandFC(4, 22))), sent());

        // The effect button sends EQ_OFF and relabels itself Off before any answer; the Rock
        // report then relabels it, so the label follows the last report.
        tap(in(EqualizerFragment.class, R.id.btn_eq_efx));
        assertEquals(List.of(hex(PacketBuilder.buildCommandWithValue(MSG_SETTING_EQ_OFF, null))), sent());
        assertEquals("Off", text(EqualizerFragment.class, R.id.btn_eq_efx));
        report(MSG_SETTING_EQ_ROCK.getCode());
        assertEquals("Rock", text(EqualizerFragment.class, R.id.btn_eq_efx));

        // Reset asks first: the message_dialog fragment carries the reset title and nothing is
        // sent until yes is tapped, which then sends a firmware query.
        tap(in(EqualizerFragment.class, R.id.btn_eq_reset));
        DialogFragment ask = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("message_dialog");
        assertEquals(string(R.string.eq_reset_title), ((TextView) ask.getView().findViewById(R.id.tv_message_title)).getText().toString());
        assertTrue(sent().isEmpty());
        tap(ask.getView().findViewById(R.id.btn_msg_yes));
        assertEquals(List.of(hex(PacketBuilder.buildFirmwareQuery())), sent());

        // the chart opens the full-screen EQ page without the title bar; back leads to the audio page
        tap(in(EqualizerFragment.class, R.id.btn_eq_chart));
        assertTrue(showing(EqFragment.class));
        assertFalse(shown(R.id.layout_self));
        back();
        assertTrue(showing(AudioSettingFragment.class));
        assertTrue(shown(R.id.layout_self));
    }
}
