/*
 * Captures every command the crossover, effect and general pages send, by routing DataDecoder's
 * sender into a list, and compares it with packets built by PacketBuilder. Each test sets the
 * model code and values on the SystemState singleton, shows a page in a fresh Robolectric
 * activity, refreshes it from the state, then clicks a stepper or icon. Because the state is
 * shared, each test sets the fields it relies on before acting. The last three tests check which
 * views are shown instead of packets.
 */
package app.ui.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.caltetor.nosio_application.service.BTService;
import com.db.deaf_bonce_application.R;

/**
 * The limits the crossover and effect pages apply to a step before they send it, and the delay
 * slot that a channel edit is sent to.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    private final List<byte[]> sent = new ArrayList<>();
    private final SystemState state = SystemState.getInstance();

    @Before
    public void captureCommands() {
        // Each command handed to the sender is added to sent, in order of sending.
        DataDecoder.getInstance().setCommandSender(sent::add);
    }

    private View show(Fragment fragment) {
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private void step(View root, int id, int button) {
        // Finds the stepper by its id, then clicks its add or subtract child.
        root.findViewById(id).findViewById(button).performClick();
    }

    private void assertSent(byte[]... packets) {
        assertEquals(packets.length, sent.size());
        for (byte[] packet : packets) {
            // Removing each compared packet leaves sent empty, so the next call checks only what
            // was sent after it.
            assertArrayEquals(packet, sent.remove(0));
        }
    }

    @Test
    public void pairFiltersMayNotCross() {
        state.setHwCode(0);
        // High-pass and low-pass start equal at 12, so a step of either toward the other would
        // cross; each step is expected to resend 12 unchanged.
        state.xoverValues[0] = 12;
        state.xoverValues[2] = 12;
        CrossoverFragment2 page = new CrossoverFragment2();
        View root = show(page);
        page.refreshDisplay();
        step(root, R.id.sbll_ch12_hpf_freq, R.id.tv_add);
        assertSent(PacketBuilder.buildXoverCommand(0, 12));
        step(root, R.id.sbll_ch12_lpf_freq, R.id.tv_sub);
        assertSent(PacketBuilder.buildXoverCommand(2, 12));
    }

    @Test
    public void networkHighPassStopsBelowLowPassAndLowPassSkipsFreqsUnderHighPass() {
        state.setHwCode(2);
        // With high-pass 16 and low-pass 1, stepping high-pass up is expected to keep 16; with 18
        // and 3, stepping low-pass down is expected to jump to 0.
        state.xover41Values[0] = 16;
        state.xover41Values[2] = 1;
        XoverFragment page = new XoverFragment();
        View root = show(page);
        page.refreshXoverLayout();
        step(root, R.id.sbll_xover_41_front_hpf_freq, R.id.tv_add);
        assertSent(PacketBuilder.buildXoverCommandAlt(1, 16));

        state.xover41Values[0] = 18;
        state.xover41Values[2] = 3;
        page.refreshXoverLayout();
        step(root, R.id.sbll_xover_41_front_lpf_freq, R.id.tv_sub);
        assertSent(PacketBuilder.buildXoverCommandAlt(3, 0));
    }

    @Test
    public void bassGainIsTripledOnlyOnUnlistedModels() {
        EfxFragment page = new EfxFragment();
        View root = show(page);
        state.setHwCode(0);
        // From 0, one step is expected to send 3 on a model coded 0 but only 1 on a model coded 2.
        state.xbassGain = 0;
        page.updateControls();
        step(root, R.id.sbll_efx_xbass_gain, R.id.tv_add);
        assertSent(PacketBuilder.buildSubcommand5(3));
        state.setHwCode(2);
        state.xbassGain = 0;
        page.updateControls();
        step(root, R.id.sbll_efx_xbass_gain, R.id.tv_add);
        assertSent(PacketBuilder.buildSubcommand5(1));
    }

    @Test
    public void delayEditResetsPositionAndSharesSlotFourOnSomeModels() {
        GeneralFragment2 page = new GeneralFragment2();
        page.setBtService(new BTService());
        View root = show(page);
        // On model 0xB4 with a position set, the edit is expected to send a position reset of 0
        // first and then go to slot 4.
        state.delayPosition = 2;
        state.setHwCode(0xB4);
        root.findViewById(R.id.iv_icon_spk_7).performClick();
        page.trackValueListener.applyDistance(40);
        assertSent(PacketBuilder.buildSubcommand11(0), PacketBuilder.buildSubcommand12Pair(4, 40));
        // On model 0 the same speaker goes to slot 6 and no reset is expected.
        state.setHwCode(0);
        root.findViewById(R.id.iv_icon_spk_7).performClick();
        page.trackValueListener.applyDistance(40);
        assertSent(PacketBuilder.buildSubcommand12Pair(6, 40));
    }

    @Test
    public void positionViewShownBeforeItsLayoutResetsToTheCentre() {
        state.setHwCode(0x12);
        GeneralFragment2 page = new GeneralFragment2();
        page.setBtService(new BTService());
        FragmentManager pages = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        // Added hidden and then shown, so the delay view becomes visible before its first layout.
        pages.beginTransaction().add(android.R.id.content, page).hide(page).commitNow();
        // a tab is shown before its first layout
        pages.beginTransaction().show(page).commitNow();
        page.refreshDelayRange();
        page.getView().findViewById(R.id.tv_delay_mode_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the screen draws the laid-out view
        View position = page.getView().findViewById(R.id.delay_view);
        // The view is drawn at its laid-out size, as the screen would draw it.
        position.draw(new Canvas(Bitmap.createBitmap(position.getWidth(), position.getHeight(), Bitmap.Config.ARGB_8888)));
        state.balance = 3;
        state.fade = 9;
        // Reset is expected to put balance and fade at 7 whatever they held and to mark both
        // commands pending.
        page.getView().findViewById(R.id.btn_delay_reset).performClick();
        assertEquals(7, state.balance);
        assertEquals(7, state.fade);
        assertTrue(state.pendingCommand101 && state.pendingCommand102);
    }

    @Test
    public void crossoverOn176ShowsTheTweeterSectionAndNoSub() {
        state.setHwCode(176);
        CrossoverFragment page = new CrossoverFragment();
        View root = show(page);
        page.updateControls();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_xover_tweeter).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_xover_sub).getVisibility());
    }

    @Test
    public void tweeterHpfEditKeepsTheSlopeHiddenWhereTheModelHidesIt() {
        // Model 161 hides the tweeter slope; stepping the tweeter high-pass must not bring it
        // back.
        state.setHwCode(161);
        state.crossover.tweeterFreq = 3;
        state.crossover.tweeterHpfFreq = 0;
        CrossoverFragment page = new CrossoverFragment();
        View root = show(page);
        page.updateControls();
        step(root, R.id.sbll_xover_tweeter_hpf_freq, R.id.tv_add);
        assertEquals(View.GONE, root.findViewById(R.id.sbll_xover_tweeter_hpf_slope).getVisibility());
    }

    @Test
    public void channelAddShowsTheNextPairOnly() {
        state.setHwCode(0);
        CrossoverFragment2 page = new CrossoverFragment2();
        View root = show(page);
        page.refreshDisplay();
        // After one add, the first pair is hidden and the second shown.
        root.findViewById(R.id.btn_channel_add).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.layout_channel_12).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_channel_34).getVisibility());
    }
}
