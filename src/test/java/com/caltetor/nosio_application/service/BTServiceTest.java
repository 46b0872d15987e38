/*
 * Checks BTService's scan, connect, reconnect and stop behaviour against a HeadUnitStandIn unit
 * under Robolectric. Before each test the service is bound as MainActivity binds it, with a
 * Recorder listener. The Recorder turns scan, connect and disconnect callbacks into strings in the
 * shared events list. Each test advances the main looper with run() and compares that list. stop()
 * calls stopService after every test, so the tests that already stopped the service stop it a
 * second time.
 */
package com.caltetor.nosio_application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.caltetor.nosio_application.stub.HeadUnitStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable.MsgId;
import app.bt.command.PacketBuilder;

@RunWith(RobolectricTestRunner.class)
public class BTServiceTest {
    /**
     * Callback names in arrival order; tests clear it right before the step they check.
     */
    private final List<String> events = new ArrayList<>();
    private HeadUnitStandIn unit;
    private BTService service;

    /** Binds the service and sets its listener as MainActivity does. */
    @Before
    public void bind() {
        unit = new HeadUnitStandIn().putInRange();
        Context context = RuntimeEnvironment.getApplication();
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected is delivered on the
        // main looper, so the run(0) below is what sets service before any test uses it.
        context.bindService(new Intent(context, BTService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((BTService.LocalBinder) binder).getService();
                service.setDataListener(new Recorder());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        run(0);
    }

    @After
    public void stop() {
        service.stopService();
    }

    @Test
    public void scanReportsTheUnitOnceThenEnds() {
        // One in-range unit gives exactly one scan event in the first second; by 5.1 s in total
        // the scan has ended on its own, with no LE scan callback left registered.
        service.startBtDiscovery();
        run(1000);
        assertEquals(List.of("scan " + unit.getAddress()), events);
        run(4100);
        assertEquals("scanOver", last());
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void unitWithoutNotifyDescriptorOrAnswerFails() {
        unit.goOutOfRange();
        // The default unit is moved out of range first, so only the unit without the notify
        // descriptor can answer; it goes through connecting, connectFail and disconnected within
        // 1.1 s.
        assertConnectFails(new HeadUnitStandIn("00:11:22:33:44:02").withoutCccDescriptor().putInRange(), 1100);
        // never in range: the connect timeout ends it
        assertConnectFails(new HeadUnitStandIn("00:11:22:33:44:03"), 5100);
    }

    @Test
    public void linkDroppingTwiceReconnectsAndThreeTimesFails() {
        connect();
        // Each of the first two drops brings connecting then connected within 2.5 s, with
        // notifications on again; the third gives connectFail and disconnected instead, and
        // getConnectCount is 3 after the first connect and two reconnects.
        for (int drop = 1; drop <= 2; drop++) {
            events.clear();
            unit.dropLink();
            run(2500);
            assertEquals(List.of("connecting", "connected"), events);
            assertTrue(unit.isNotifying());
        }
        events.clear();
        unit.dropLink();
        run(2500);
        assertEquals(List.of("connectFail", "disconnected"), events);
        assertEquals(3, unit.getConnectCount());
    }

    @Test
    public void stopServiceAfterConnectLeavesNothingRunning() {
        connect();
        // Discovery is started after connecting, so stopService has both a running scan and a live
        // link to end.
        service.startBtDiscovery();
        events.clear();
        service.stopService();
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        // Looks for a live thread whose class name ends in BTService$WriteThread; none may remain
        // after the stop.
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("BTService$WriteThread")));
        unit.clearWritten();
        // A packet queued through the DataDecoder singleton after the stop must go nowhere: over
        // ten seconds only the disconnect is reported, no reconnect happens and the unit receives
        // no bytes.
        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SYS_INIT, null));
        run(10000);
        assertEquals(List.of("disconnected"), events);
        assertEquals(1, unit.getConnectCount());
        assertTrue(unit.getWritten().isEmpty());
    }

    @Test
    public void connectAgainWhileConnectedKeepsTheLink() {
        connect();
        events.clear();
        // A second connect to the address already linked fires only connected, with no connecting,
        // and the link stays up.
        service.connect(unit.getAddress());
        run(6000);
        assertEquals(List.of("connected"), events);
        assertTrue(unit.isConnected());
    }

    @Test
    public void stopAfterABufferSizeAboveTheSlotCount() {
        // The buffer size is set before any link exists; the check is only that stopService still
        // drops the link afterwards.
        service.setBufferSize(5000, 0);
        connect();
        service.stopService();
        assertFalse(unit.isConnected());
    }

    private void connect() {
        service.connect(unit.getAddress());
        run(1100);
    }

    /**
     * The parameter shadows the unit field, so the failure is checked for the unit passed in, not
     * the default one.
     */
    private void assertConnectFails(HeadUnitStandIn unit, long millis) {
        events.clear();
        service.connect(unit.getAddress());
        run(millis);
        assertEquals(List.of("connecting", "connectFail", "disconnected"), events);
    }

    /**
     * idleFor moves the main looper's clock forward by millis and runs every task that falls due
     * in that span, so delayed callbacks fire without real waiting.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    /**
     * Only the callbacks the tests assert on add to events; the rest do nothing, so their calls
     * are never checked.
     */
    private class Recorder implements BtServiceListener {
        public void onStatusChanged(int code) { }
        public void onDisconnected() { events.add("disconnected"); }
        public void onDataReceived(byte[] data) { }
        public void onWriteStart() { }
        public void onProgress(int progress) { }
        public void onTimeout() { }
        public void onScanStart() { }
        public void onScanUpdate(String address) { events.add("scan " + address); }
        public void onScanOver() { events.add("scanOver"); }
        public void onConnecting() { events.add("connecting"); }
        public void onReset() { }
        public void onWriteDone() { }
        public void onReadStart() { }
        public void onConnectFail() { events.add("connectFail"); }
        public void onConnected() { events.add("connected"); }
        public void onBusyChanged(boolean busy) { }
    }
}
