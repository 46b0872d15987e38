/*
 * A plain stand-in for the car audio head unit, a device that is not rebuilt here. It runs on
 * Robolectric's Bluetooth shadows, for tests only: it advertises to the app's LE scan callbacks,
 * accepts GATT connections with one service holding a write and a notify characteristic (with its
 * 0x2902 descriptor), and answers each frame the app writes, computed from its bytes:
 * MSG_SYS_INIT gets the hardware-code report and a DISPLAY frame, every other ORDER command is
 * echoed back as the unit's report, SWC commands get the SWC result frames. A caller can push any
 * frame as the unit would. Frames go out one per notification, posted to the main looper.
 */
package com.caltetor.nosio_application.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public class HeadUnitStandIn {
    public static final String DEFAULT_ADDRESS = "00:11:22:33:44:55";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Frame types (byte 2). */
    public static final int ORDER = 0, STATUS = 1, TIME = 2, DISPLAY = 3, SWC = 5;
    private static final int SYS_INIT = 0xF0, HW_CODE_REPORT = 0xF1, EQ_BAND = 0xFC;
    private static final int EQ_BANDS = 40, EQ_FLAT = 18;
    private static final long ADVERTISING_INTERVAL_MS = 200;

    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final int[] eqGains = new int[EQ_BANDS];
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private int hwCode = 0xB2;
    private int[] display = {0x00, 0x00, 0x00, 0x00, 0x80};
    private boolean offersCcc = true;
    private boolean inRange;
    private int connectCount;
    // The current link; null before the first connection
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyChar;
    private boolean notifying;

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!inRange) {
                return;
            }
            if (!isConnected()) {
                advertise();
            }
            main.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    public HeadUnitStandIn() {
        this(DEFAULT_ADDRESS);
    }

    public HeadUnitStandIn(String address) {
        this.address = address;
        Arrays.fill(eqGains, EQ_FLAT);
    }

    public String getAddress() {
        return address;
    }

    /**
     * Switches the phone's Bluetooth on, accepts connections and advertises every 200 ms while no
     * link is up.
     */
    public HeadUnitStandIn putInRange() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Head unit");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        if (!inRange) {
            inRange = true;
            main.post(advertising);
        }
        return this;
    }

    /**
     * Stops advertising and drops the link; later connects never complete.
     */
    public void goOutOfRange() {
        inRange = false;
        main.removeCallbacks(advertising);
        dropLink();
    }

    /** The hardware code reported after MSG_SYS_INIT (176..184 keep the app's link). */
    public HeadUnitStandIn setHwCode(int hwCode) {
        this.hwCode = hwCode;
        return this;
    }

    /** The DISPLAY status bytes; a change is reported at once on a live link. */
    public HeadUnitStandIn setDisplay(int... status) {
        display = status.clone();
        if (isConnected()) {
            pushFrame(DISPLAY, display);
        }
        return this;
    }

    /** Later connections offer the notify characteristic without its 0x2902 descriptor. */
    public HeadUnitStandIn withoutCccDescriptor() {
        offersCcc = false;
        return this;
    }

    /** Delivers one advertisement to every LE scan running now. */
    public void advertise() {
        byte[] record = {2, 0x01, 0x06, 10, 0x09, 'H', 'e', 'a', 'd', ' ', 'u', 'n', 'i', 't'};
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, record);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** True once the app has written ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor. */
    public boolean isNotifying() {
        return notifying && isConnected();
    }

    /** GATT connections the app has opened to the unit, completed or not. */
    public int getConnectCount() {
        return connectCount;
    }

    /** Every write the app made, in order, one array per write. */
    public synchronized List<byte[]> getWritten() {
        return new ArrayList<>(written);
    }

    public synchronized void clearWritten() {
        written.clear();
    }

    /** Drops the live link as a unit going away would; the app sees a disconnect. */
    public void dropLink() {
        if (isConnected()) {
            notifying = false;
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Sends one ORDER frame (the unit's report) with this payload: [MsgId, args...]. */
    public void pushReport(int... payload) {
        pushFrame(ORDER, payload);
    }

    /** Sends one frame of any type with this payload, as one notification. */
    public void pushFrame(int type, int... payload) {
        final BluetoothGatt link = gatt;
        final byte[] copy = frame(type, payload);
        main.post(() -> {
            if (link == gatt && isNotifying()) {
                notifyChar.setValue(copy);
                appCallback.onCharacteristicChanged(link, notifyChar, copy);
            }
        });
    }

    /** FA F5 type N payload ckH ckL, ck = sum of the payload + 2. */
    public static byte[] frame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFA;
        frame[1] = (byte) 0xF5;
        frame[2] = (byte) type;
        frame[3] = (byte) payload.length;
        int sum = 2;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[payload.length + 4] = (byte) (sum >> 8);
        frame[payload.length + 5] = (byte) sum;
        return frame;
    }

    private void accept(BluetoothGatt newGatt) {
        connectCount++;
        if (!inRange) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        if (offersCcc) {
            notify.addDescriptor(new BluetoothGattDescriptor(CCC_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        gatt = newGatt;
        appCallback = shadowOf(newGatt).getGattCallback();
        notifyChar = notify;
        notifying = false;
        received.reset();
        shadowOf(newGatt).setGattCallback(new UnitSide(appCallback));
        main.post(() -> {
            if (inRange && !shadowOf(newGatt).isClosed()) {
                shadowOf(newGatt).notifyConnection(address);
            }
        });
    }

    private synchronized void onWrite(byte[] value) {
        written.add(value.clone());
        received.write(value, 0, value.length);
        byte[] buffer = received.toByteArray();
        int start = 0;
        // Takes each whole frame; bytes before a header are skipped, a partial frame waits.
        while (buffer.length - start >= 6) {
            if ((buffer[start] & 0xFF) != 0xFA || (buffer[start + 1] & 0xFF) != 0xF5) {
                start++;
                continue;
            }
            int length = buffer[start + 3] & 0xFF;
            if (buffer.length - start < length + 6) {
                break;
            }
            int[] payload = new int[length];
            int sum = 2;
            for (int i = 0; i < length; i++) {
                payload[i] = buffer[start + 4 + i] & 0xFF;
                sum += payload[i];
            }
            if ((buffer[start + length + 5] & 0xFF) == (sum & 0xFF)) {
                answer(buffer[start + 2] & 0xFF, payload);
            }
            start += length + 6;
        }
        received.reset();
        received.write(buffer, start, buffer.length - start);
    }

    private void answer(int type, int[] payload) {
        if (payload.length == 0) {
            return;
        }
        if (type == ORDER) {
            if (payload[0] == SYS_INIT) {
                pushReport(HW_CODE_REPORT, hwCode);
                pushFrame(DISPLAY, display);
            } else if (payload[0] == EQ_BAND && payload.length == 2 && payload[1] == 0xFF) {
                // Band 255 asks for the whole 40-band EQ.
                for (int band = 0; band < EQ_BANDS; band++) {
                    pushReport(EQ_BAND, band, eqGains[band]);
                }
            } else {
                if (payload[0] == EQ_BAND && payload.length == 3 && payload[1] < EQ_BANDS) {
                    eqGains[payload[1]] = payload[2];
                }
                pushReport(payload);
            }
        } else if (type == SWC) {
            // 00 key read -> 02 key; 01 confirm -> 01 learned; 02 delete -> 03 done; 04 mode -> 04 mode
            switch (payload[0]) {
                case 0:
                    pushFrame(SWC, 2, payload.length > 1 ? payload[1] : 0);
                    break;
                case 1:
                    pushFrame(SWC, 1);
                    break;
                case 2:
                    pushFrame(SWC, 3);
                    break;
                case 4:
                    pushFrame(SWC, 4, payload.length > 1 ? payload[1] : 0);
                    break;
            }
        }
    }

    /**
     * Sits between the shadow GATT and the app's callback: sees each write and the 0x2902 write,
     * and delivers connection changes later on the main looper, never after the app closed the
     * GATT, as the platform does.
     */
    private class UnitSide extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        UnitSide(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!shadowOf(g).isClosed()) {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }
    }
}
