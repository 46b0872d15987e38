package com.caltetor.nosio_application.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.bt.command.DataDecoder;
import app.bt.command.SystemState;
import app.log.PrefsStore;

import com.caltetor.nosio_application.stub.HeadUnitStandIn;
import com.db.deaf_bonce_application.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity under Robolectric with the head-unit stand-in in range, and drives it as a
 * user would: taps views, reads what the screen shows and what reached the unit.
 */
abstract class AppHarness {
    /**
     * These fields are set anew by launch before each test.
     */
    HeadUnitStandIn unit;
    ActivityController<MainActivity> controller;
    MainActivity app;

    @Before
    public void launch() throws Exception {
        // The protocol singletons outlive a test in Robolectric's shared sandbox.
        SystemState.instance = null;
        // DataDecoder's instance field is private, so it is cleared by reflection. This keeps an
        // earlier test's command sender and state from leaking in.
        Field decoder = DataDecoder.class.getDeclaredField("instance");
        decoder.setAccessible(true);
        decoder.set(null, null);
        // frames run only as the test's clock moves (the main page's entry icons shake forever)
        ShadowChoreographer.setPaused(true);
        unit = new HeadUnitStandIn().putInRange();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        app = controller.get();
        // Lets the activity's posted start-up work finish before the test begins.
        run(100);
    }

    @After
    public void close() {
        // a user disconnect stops the app's 200 ms timer thread
        if (connectButton().isChecked()) {
            tap(R.id.btn_dev_connect);
        }
        controller.pause().stop().destroy();
        // Drains messages posted while the activity was torn down.
        run(0);
    }

    /** Connects to the stand-in as a remembered device, found by discovery. */
    void connect(int hwCode) {
        unit.setHwCode(hwCode);
        // Storing the address makes the unit the remembered device. Without it, connecting opens
        // the picker instead.
        PrefsStore.setPreference(app, "app_data", "bt_address", unit.getAddress());
        tap(R.id.btn_dev_connect);
        run(2000);
        // The frames of the connection handshake are dropped, so sent() returns only what the test
        // causes.
        unit.clearWritten();
    }

    ToggleButton connectButton() {
        return app.findViewById(R.id.btn_dev_connect);
    }

    void tap(int id) {
        tap(app.findViewById(id));
    }

    void tap(View view) {
        view.performClick();
        // 600 ms of looper time, so delayed effects of a tap have run before the test reads the
        // screen.
        run(600);
    }

    /** The phone's back key. */
    void back() {
        // Calls the activity's key handler directly rather than dispatching the event through the
        // window.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(600);
    }

    /** A report from the unit, as its ORDER frame. */
    void report(int... payload) {
        unit.pushReport(payload);
        run(600);
    }

    /** Lets the main looper run for this long, in 10 ms steps so that chained delays go on. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        // For example, 600 ms runs as 60 steps of 10 ms, and 0 only drains what is due now.
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits for the app's timer thread (real time) to tick a few times. */
    static void ticks(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // Each 220 ms sleep is a little longer than the 200 ms timer period. run(200) then
            // delivers whatever the timer posted to the main looper.
            Thread.sleep(220);
            run(200);
        }
    }

    /** Each frame the app wrote since the last clear, as hex "FA F5 00 01 02 00 04". */
    List<String> sent() {
        List<String> frames = new ArrayList<>();
        for (byte[] frame : unit.getWritten()) {
            frames.add(hex(frame));
        }
        // Reading clears the record, so a second call returns only frames written since the first.
        unit.clearWritten();
        return frames;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops negative bytes printing as FFFFFFxx. Bytes are separated by single
            // spaces with none leading.
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /** The frame the stand-in would send for this ORDER payload, the same form the app writes. */
    static String order(int... payload) {
        return hex(HeadUnitStandIn.frame(HeadUnitStandIn.ORDER, payload));
    }

    /**
     * The view of the fragment of this type, searched through child fragments too: the one on
     * screen when there are several.
     */
    View page(Class<?> type) {
        List<View> views = new ArrayList<>();
        find(app.getSupportFragmentManager(), type, views);
        for (View view : views) {
            if (view.isShown()) {
                return view;
            }
        }
        // If no matching view is on screen, the first one found is returned. If no fragment of the
        // type has a view, the result is null.
        return views.isEmpty() ? null : views.get(0);
    }

    private static void find(FragmentManager manager, Class<?> type, List<View> views) {
        for (Fragment fragment : manager.getFragments()) {
            // Fragments without a view are skipped. The recursion covers child fragments at any
            // depth.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                views.add(fragment.getView());
            }
            find(fragment.getChildFragmentManager(), type, views);
        }
    }

    /** True while this page is on screen. */
    boolean showing(Class<?> type) {
        return page(type) != null && page(type).isShown();
    }

    View in(Class<?> type, int id) {
        return page(type).findViewById(id);
    }

    String text(Class<?> type, int id) {
        return ((TextView) in(type, id)).getText().toString();
    }

    /** Taps the plus (or minus) of a step control on a page. */
    void step(Class<?> type, int control, int button) {
        tap(in(type, control).findViewById(button));
    }

    /** Moves a slider as a user's finger would. */
    void drag(View bar, int progress) {
        ((SeekBar) bar).setProgress(progress);
        shadowOf((SeekBar) bar).getOnSeekBarChangeListener().onProgressChanged((SeekBar) bar, progress, true);
        run(200);
    }

    String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** True when the view is on screen: itself and every parent visible. */
    boolean shown(int id) {
        View view = app.findViewById(id);
        return view != null && view.isShown();
    }

    /** Every text the screen shows. */
    List<String> screen() {
        List<String> texts = new ArrayList<>();
        collect(app.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are not collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String string(int id) {
        return app.getString(id);
    }

    static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
