/*
 * Bound Android service that scans for BLE devices, connects to one by address over GATT and
 * carries bytes both ways. Bluetooth callbacks and public calls post numbered messages to a
 * Handler, which forwards them to the BtServiceListener. After services are discovered, message 12
 * starts the write thread, and one second later message 1 reports the link connected.
 * Notifications are passed to DataDecoder, and the decoder's outgoing commands return through
 * byteListener to the write characteristic. setDataListener must run before any scan or
 * connection, because events reach the listener without a null check.
 */
package com.caltetor.nosio_application.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.bt.command.DataDecoder;
import app.callback.ByteListener;
import app.log.Logger;
import app.radio.tables.FrequencyTable;

public class BTService extends Service {
    /**
     * Standard Client Characteristic Configuration descriptor; enableNotification writes
     * ENABLE_NOTIFICATION_VALUE to it so the peripheral starts sending notifications.
     */
    private static final UUID CCC_DESCRIPTOR_UUID;

    static {
        // Default service UUIDs are parsed but not kept
        UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000ae03-0000-1000-8000-00805f9b34fb");
        CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    private UUID readCharUuid;
    private UUID readServiceUuid;
    /**
     * Registered with DataDecoder in onCreate, so each command the decoder emits goes to
     * writeData, which drops it unless the link is connected and a write characteristic was found.
     */
    ByteListener byteListener = new ByteListener() {
        public void onData(byte[] data) {
            writeData(data);
        }
    };
    private BluetoothAdapter bluetoothAdapter = null;
    private UUID notifyCharUuid;
    private UUID notifyServiceUuid;
    private BluetoothDevice remoteDevice = null;
    private BluetoothGatt bluetoothGatt = null;
    /**
     * Set by initCharacteristics and cleared by closeGatt before every retry and on stop.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;
    private BluetoothGattCharacteristic notifyCharacteristic = null;
    /**
     * Reports each device once per scan: scanResults is emptied when a scan starts, and only a
     * device not already in it posts message 100 with its address for onScanUpdate.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!scanResults.contains(device)) {
                scanResults.add(device);
                Logger.log("BTService", device.getName() + "     RSSI: " + rssi + "dB\n" + device.getAddress());
                sendMessageWithPayload(100, device.getAddress());
            }
        }
    };
    /**
     * Created on the thread that constructs the service, normally the main thread, so listener
     * calls and the delayed retry and timeout runnables run there; ids 0–2 are connection events,
     * 12 starts the write thread, and 100 and 101 carry scan results and scan end.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                    handleConnectionEvent(msg.what);
                    break;
                case 3:
                    dataListener.onWriteStart();
                    break;
                case 4:
                    dataListener.onScanStart();
                    break;
                case 5:
                    dataListener.onDataReceived((byte[]) msg.obj);
                    break;
                case 6:
                    dataListener.onTimeout();
                    break;
                case 7:
                    dataListener.onReadStart();
                    break;
                case 8:
                    dataListener.onReset();
                    break;
                case 9:
                    dataListener.onProgress(msg.arg1);
                    break;
                case 10:
                    dataListener.onWriteDone();
                    break;
                case 11:
                    dataListener.onBusyChanged(sendFlag);
                    break;
                case 12:
                    startWriteThread();
                    break;
                case 13:
                    dataListener.onStatusChanged(msg.arg1);
                    break;
                case 100:
                    dataListener.onScanUpdate((String) msg.obj);
                    break;
                case 101:
                    dataListener.onScanOver();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Posted five seconds after startBtDiscovery; it ends the scan and posts 101 so the listener
     * gets onScanOver. stopBtDiscovery removes it when the scan is stopped first.
     */
    private Runnable discoveryTimeout = new Runnable() {
        public void run() {
            Logger.log("BTService", "doBTDiscovery finish!!!");
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            sendMessage(101);
        }
    };
    private UUID writeCharUuid;
    private UUID writeServiceUuid;
    private ArrayList<BluetoothDevice> scanResults;
    private BTService.WriteThread writeThread;
    private boolean sendFlag;
    private String deviceAddress;
    /**
     * True from startWriteThread until stopService; tells stopService whether the write thread
     * must be stopped and slots and gates reset.
     */
    private boolean ready;
    /**
     * The write thread sleeps 10 ms times this value per loop, which is 50 ms with the 5 set in
     * startWriteThread.
     */
    private int writeIntervalCount;
    /**
     * Holds a BluetoothGatt STATE_ value; written from GATT callbacks and handler code, and read
     * by onDataReceived, writeData and connectTimeout to decide whether to act.
     */
    private int connectionState;
    private int bufferSize;
    /**
     * Eleven key mappers: findMatchingChannel looks at indexes 0–9, and getChannel sends every
     * index of 10 or more to the last one.
     */
    private KeyMapper[] channels;
    /**
     * Addressed by key - 1 in getSlotValue and setSlotValue, so valid keys run from 1 to the array
     * length, 4096 as built.
     */
    private SlotState[] slots;
    private Gate[] gates;
    /**
     * Reports progress by posting messages to the handler instead of calling the listener itself;
     * on success the chain is connect, service discovery, characteristic lookup, then message 12.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String charaString = "characteristic: " + characteristic.getUuid() + " value len: " + characteristic.getValue().length;
            Logger.log("BTService", charaString);
            onDataReceived(characteristic.getValue());
        }

        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Write outcomes are only logged; nothing is retried and the listener is not told.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS: {
                }
                break;

                case BluetoothGatt.GATT_WRITE_NOT_PERMITTED: {
                    Logger.log("BTService", "Gatt Write Not Permitted!");
                }
                break;

                case BluetoothGatt.GATT_FAILURE: {
                    Logger.log("BTService", "Gatt Write Fail!");
                }
                break;
            }


        }

        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Service discovery runs on the stored bluetoothGatt, and its result arrives in
            // onServicesDiscovered, which decides between success and failure.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                connectionState = newState;
                Logger.log("BTService", "Connected to GATT server.");
                Logger.log(
                        "BTService",
                        "Attempting to start service discovery:"
                                + bluetoothGatt.discoverServices());
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                connectionState = newState;
                Logger.log("BTService", "Disconnected from GATT server.");
                // connectRetries counts disconnects since connect reset it to 0. The first two
                // close the GATT and reconnect after one second; the third posts message 2, and
                // the service stops. E.g. 0→1 retries, 2→3 fails.
                connectRetries++;
                if (connectRetries >= 3) {
                    sendMessage(2);
                } else {
                    // Closing first leaves bluetoothGatt null and the state DISCONNECTED, so the
                    // delayed connectGatt opens a fresh connection instead of taking its reconnect
                    // branch. The old timer is removed because connectGatt arms a new one.
                    closeGatt();
                    handler.removeCallbacks(connectTimeout);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectGatt();
                        }
                    }, 1000);
                }
            }
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // On success the connect timer is removed and message 12 starts the write thread
                // on the handler's thread. A missing characteristic or a failed discovery posts 2,
                // which reports failure and stops the service.
                if (initCharacteristics()) {
                    Logger.log("BTService", "onServicesDiscovered Success");
                    handler.removeCallbacks(connectTimeout);
                    sendMessage(12);
                } else {
                    Logger.log("BTService", "initCharacteristic Fail!");
                    sendMessage(2);
                }
            } else {
                Logger.log("BTService", "onServicesDiscovered received: "
                        + status);
                sendMessage(2);
            }
        }
    };
    private BtServiceListener dataListener;
    /**
     * Armed for CONNECT_TIMEOUT (5000 ms) by every connectGatt call; posting 2 makes
     * handleConnectionEvent report the failure and call stopService.
     */
    private Runnable connectTimeout = new Runnable() {
        public void run() {
            // A connection that reached STATE_CONNECTED is left alone.
            if (connectionState == BluetoothGatt.STATE_CONNECTING) {
                Logger.log("BTService", "TimeoutRunnable Disconnected!");
                sendMessage(2);
            }
        }
    };
    private int receivedCount;
    /**
     * Each notification is copied here before decoding, so it must fit in the 512 bytes allocated
     * in the constructor; otherwise System.arraycopy throws IndexOutOfBoundsException.
     */
    private byte[] receiveBuffer;
    private BTService.LocalBinder binder;
    /**
     * Read by WriteThread on its own thread; volatile so that clearing it in stopWriteThread is
     * seen and the loop ends.
     */
    private volatile boolean running;
    private int connectRetries;
    private boolean scanning;

    public BTService() {
        receivedCount = 0;
        scanning = false;
        Logger.log("BTService", "BTService Constructor");
        ready = false;
        connectionState = BluetoothGatt.STATE_DISCONNECTED;
        bufferSize = 4096;
        channels = new KeyMapper[Constants.NUM_KEYS];

        for (int i = 0; i < Constants.NUM_KEYS; ++i) {
            channels[i] = new KeyMapper();
        }

        // Sized from the initial 4096; setBufferSize does not resize it, so the reset loop runs
        // over the array's own length.
        slots = new SlotState[bufferSize];

        for (int i = 0; i < bufferSize; ++i) {
            slots[i] = new SlotState();
        }

        gates = new Gate[Constants.GATE_COUNT];

        for (int i = 0; i < Constants.GATE_COUNT; ++i) {
            gates[i] = new Gate();
        }

        receiveBuffer = new byte[512];
    }

    /**
     * Posts message 0, then takes one of three paths. With an existing BluetoothGatt it calls
     * connect and discoverServices again. With none and the state DISCONNECTED it opens a new
     * connection without auto-connect. With none and any other state it posts 2 and returns. The
     * first two paths set CONNECTING and arm connectTimeout.
     */
    @SuppressLint("MissingPermission")
    private void connectGatt() {
        sendMessage(0);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        bluetoothAdapter.cancelDiscovery();
        if (bluetoothGatt != null || connectionState != BluetoothGatt.STATE_DISCONNECTED) {
            if (bluetoothGatt != null) {
                Logger.log("BTService", "try to re-connect with connectGatt");
                bluetoothGatt.connect();
                bluetoothGatt.discoverServices();
            } else {
                Logger.log("BTService", "status error!");
                sendMessage(2);
                return;
            }
        } else {
            Logger.log("BTService", "try to connect with connectGatt");
            if (Build.VERSION.SDK_INT >= 23) {
                bluetoothGatt = remoteDevice.connectGatt(this, false,
                        gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = remoteDevice.connectGatt(this, false,
                        gattCallback);
            }

        }

        connectionState = BluetoothGatt.STATE_CONNECTING;
        handler.postDelayed(connectTimeout, Constants.CONNECT_TIMEOUT);
    }

    /**
     * Runs on the handler's thread from message 12. Marks the link ready, starts the write thread
     * with a 50 ms interval, and reports connected through message 1 one second later.
     */
    private void startWriteThread() {
        ready = true;
        running = true;
        writeIntervalCount = 5;
        writeThread = new BTService.WriteThread();
        writeThread.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(1);
            }
        }, 1000);
    }

    /**
     * Clears running, then join waits until the write thread finishes its current sleep of up to
     * one interval and exits, so the caller blocks briefly. Slots and gates are reset only after
     * the thread is gone.
     */
    private void stopWriteThread() {
        running = false;
        // Joins the write thread once
        for (boolean retry = true; retry; retry = false) {
            try {
                writeThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        resetSlots();
        resetGates();
    }

    synchronized private void resetSlots() {
        for (int i = 0; i < slots.length; ++i) {
            slots[i].setActive(false);
            slots[i].setLocked(false);
            slots[i].reset();
        }

    }

    synchronized private void resetGates() {
        for (int i = 0; i < Constants.GATE_COUNT; ++i) {
            gates[i].setLocked(false);
            gates[i].setReady(false);
            gates[i].setOpen(false);
            gates[i].reset();
        }

    }

    /**
     * Besides logging, records the UUIDs that initCharacteristics uses. For every characteristic
     * of every service, in order, each property bit found overwrites the matching field, so the
     * last match wins. E.g. notify characteristics in services A then B leave notifyCharUuid
     * pointing at B's.
     */
    private void logCharacteristics(List<BluetoothGattService> bluetoothGattServices) {
        Iterator serviceIterator = bluetoothGattServices.iterator();

        while (serviceIterator.hasNext()) {
            BluetoothGattService gattService = (BluetoothGattService) serviceIterator.next();
            Iterator characteristicIterator = gattService.getCharacteristics().iterator();

            while (characteristicIterator.hasNext()) {
                BluetoothGattCharacteristic gattCharacteristic = (BluetoothGattCharacteristic) characteristicIterator.next();
                int charaProp = gattCharacteristic.getProperties();
                // Write-without-response wins over write on the same characteristic.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    readCharUuid = gattCharacteristic.getUuid();
                    readServiceUuid = gattService.getUuid();
                    Logger.log("BTService", "PROPERTY_READ  read_chara = " + readCharUuid + " ---- read_service = " + readServiceUuid);
                }

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    writeCharUuid = gattCharacteristic.getUuid();
                    writeServiceUuid = gattService.getUuid();
                    Logger.log("BTService", "PROPERTY_WRITE  write_chara = " + writeCharUuid + " ---- write_service = " + writeServiceUuid);
                }

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    writeCharUuid = gattCharacteristic.getUuid();
                    writeServiceUuid = gattService.getUuid();
                    Logger.log("BTService", "PROPERTY_WRITE_NO_RESPONSE  write_chara = " + writeCharUuid + " ---- write_service = " + writeServiceUuid);
                }

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    notifyCharUuid = gattCharacteristic.getUuid();
                    notifyServiceUuid = gattService.getUuid();
                    Logger.log("BTService", "PROPERTY_NOTIFY  notify_chara = " + notifyCharUuid + " ---- notify_service = " + notifyServiceUuid);
                }
            }
        }

    }

    /**
     * stopService runs before the listener is cleared because it ends by calling
     * dataListener.onDisconnected.
     */
    private void releaseResources() {
        stopService();
        dataListener = null;
        Logger.log("BTService", "onDestroy");
    }

    /**
     * Looks up both characteristics inside the service that holds the chosen write characteristic,
     * so a notify characteristic recorded from another service is not found and the method returns
     * false. On success it requests notifications before returning true.
     */
    private boolean initCharacteristics() {
        List<BluetoothGattService> bluetoothGattServices = this.bluetoothGatt.getServices();
        Logger.log("BTService", bluetoothGattServices.toString());
        logCharacteristics(bluetoothGattServices);
        BluetoothGattService gattService = this.bluetoothGatt.getService(writeServiceUuid);
        if (gattService != null) {
            writeCharacteristic = gattService.getCharacteristic(writeCharUuid);
            notifyCharacteristic = gattService.getCharacteristic(notifyCharUuid);
        }

        if (this.writeCharacteristic != null && this.notifyCharacteristic != null) {
            Logger.log("BTService", "writeCharacteristic UUID: " + this.writeCharacteristic.getUuid());
            Logger.log("BTService", "notifyCharacteristic UUID: " + this.notifyCharacteristic.getUuid());
            enableNotification(notifyCharacteristic, true);
            return true;
        } else {
            return false;
        }
    }

    private void onDataReceived(byte[] data) {
        // Data arriving in any other state is dropped.
        if (connectionState != BluetoothGatt.STATE_CONNECTED) {
            return;
        }

        // A zero-length value is not decoded. Otherwise DataDecoder receives the shared
        // receiveBuffer and the count, and the next notification overwrites that buffer.
        receivedCount = data.length;
        if (receivedCount > 0) {
            Logger.log("BTService", "revCount: " + receivedCount);
            System.arraycopy(data, 0, receiveBuffer, 0, receivedCount);
            DataDecoder.getInstance().receiveData(receiveBuffer, receivedCount);
        }
    }

    /**
     * Reached from DataDecoder through byteListener; the outcome of each write arrives later in
     * onCharacteristicWrite.
     */
    private void writeData(byte[] data) {
        if (connectionState != BluetoothGatt.STATE_CONNECTED || writeCharacteristic == null) {
            return;
        }

        writeCharacteristic.setValue(data);
        bluetoothGatt.writeCharacteristic(this.writeCharacteristic);
    }

    /**
     * Two steps are needed. setCharacteristicNotification lets the local stack deliver changes to
     * onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the configuration
     * descriptor tells the peripheral to send them. Without that descriptor, message 2 reports
     * failure.
     */
    @SuppressLint("MissingPermission")
    private void enableNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        boolean characteristicNotificationSuccess = this.bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Logger.log("BTService", characteristicNotificationSuccess ? "设置通知成功！" : "设置通知失败！");
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
        Logger.log("BTService", "descriptor: " + clientConfig);
        if (clientConfig != null) {
            Logger.log("BTService", "write descriptor: " + clientConfig.getUuid().toString());
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(clientConfig);
        } else {
            sendMessage(2);
        }
    }

    /**
     * Synchronized and usable from any thread; Message.obtain takes a pooled message, and the
     * handler runs messages on its own thread in the order they were sent.
     */
    private synchronized void sendMessage(int messageId) {
        Message msg = Message.obtain();
        msg.what = messageId;
        handler.sendMessage(msg);
    }

    private synchronized void sendMessageWithPayload(int messageId, String payload) {
        Message msg = Message.obtain();
        msg.what = messageId;
        msg.obj = payload;
        handler.sendMessage(msg);
    }

    /**
     * Id 0 reports connecting and 1 connected. Id 2, or any other id, reports failure and then
     * calls stopService, which closes the GATT and drops all queued messages and runnables.
     */
    private void handleConnectionEvent(int messageId) {
        switch (messageId) {
            case 0:
                dataListener.onConnecting();
                Logger.log("BTService", "Device Connecting");
                break;
            case 1:
                dataListener.onConnected();
                Logger.log("BTService", "Device Connected");
                break;
            case 2:
            default:
                dataListener.onConnectFail();
                Logger.log("BTService", "Device Disconnected");
                stopService();
        }

    }

    /**
     * Disconnects only while connecting or connected, then closes and forgets the GATT client so
     * the next connectGatt starts fresh, and leaves the state DISCONNECTED.
     */
    @SuppressLint("MissingPermission")
    private void closeGatt() {
        if (this.writeCharacteristic != null) {
            this.writeCharacteristic = null;
        }

        if (this.notifyCharacteristic != null) {
            this.notifyCharacteristic = null;
        }

        if (this.bluetoothGatt != null) {
            if (this.connectionState == BluetoothGatt.STATE_CONNECTING || this.connectionState == BluetoothGatt.STATE_CONNECTED) {
                this.bluetoothGatt.disconnect();
            }

            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
        }

        this.connectionState = BluetoothGatt.STATE_DISCONNECTED;
        Logger.log("BTService", "设备关闭!");
    }

    /**
     * Returns the LocalBinder made in onCreate, so bound clients reach this instance through
     * getService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BTService", "onBind");
        return this.binder;
    }

    public void onCreate() {
        super.onCreate();
        Logger.log("BTService", "onCreate");
        this.binder = new BTService.LocalBinder();
        this.scanResults = new ArrayList();
        DataDecoder.getInstance().setCommandSender(byteListener);
    }

    public void onDestroy() {
        this.releaseResources();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("BTService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean onUnbind(Intent intent) {
        Logger.log("BTService", "onUnbind");
        return super.onUnbind(intent);
    }

    public void connect(String address) {
        // A link to this device that is already up is only reported connected again.
        if (connectionState == BluetoothGatt.STATE_CONNECTED && address.equals(deviceAddress)) {
            sendMessage(1);
            return;
        }
        this.deviceAddress = address;
        // Resetting the count gives each connect call three attempts before failure is reported.
        this.connectRetries = 0;
        this.connectGatt();
    }

    /**
     * Stops the write thread if one is running, ends any scan and closes the GATT. It then removes
     * every pending message and runnable (retries, timeouts, a queued message 1), and only after
     * that tells the listener it is disconnected. dataListener must be set when this runs.
     */
    public void stopService() {
        Logger.log("BTService", "btStopService");
        if (ready) {
            ready = false;
            stopWriteThread();
        }

        stopBtDiscovery();
        closeGatt();
        handler.removeCallbacksAndMessages(null);
        dataListener.onDisconnected();
    }

    /**
     * Starts a new scan with an empty result list and arms discoveryTimeout to end it after five
     * seconds.
     */
    @SuppressLint("MissingPermission")
    public void startBtDiscovery() {
        Logger.log("BTService", "doBTDiscovery!!!");
        if (!scanResults.isEmpty()) {
            scanResults.clear();
        }


        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        handler.postDelayed(discoveryTimeout, 5000);
        scanning = true;
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /**
     * Searches channels 0–9 for a bound one holding key and returns its other key, or -1 when none
     * does. E.g. a channel with primary 5 and secondary 9 maps 9 to 5. Bound channels never hold
     * -1, so key -1 always yields -1.
     */
    public int findMatchingChannel(int key) {
        for (int i = 0; i < Constants.NUM_KEYS - 1; ++i) {
            KeyMapper channel = getChannel(i);
            if (channel.isBound()) {
                int primaryKey = channel.getPrimary();
                int secondaryKey = channel.getSecondary();
                if (key == primaryKey) {
                    return secondaryKey;
                }

                if (key == secondaryKey) {
                    return primaryKey;
                }
            }
        }

        return -1;
    }

    /**
     * Indexes from 10 upward all share the last channel; a negative index is passed through and
     * throws ArrayIndexOutOfBoundsException.
     */
    public KeyMapper getChannel(int index) {
        return index < Constants.NUM_KEYS - 1 ? channels[index] : channels[Constants.NUM_KEYS - 1];
    }

    /**
     * Keys are 1-based; key 0 or a key beyond the slot count throws.
     */
    public int getSlotValue(int key) {
        return this.slots[key - 1].getValue();
    }

    public void setWriteDelay(int delay) {
    }

    public void setDataListener(BtServiceListener listener) {
        this.dataListener = listener;
    }

    public void setReadDelay(int delay) {
    }

    public void setBufferSize(int size, int delay) {
        this.bufferSize = size;
    }

    /**
     * Takes the slot value stored for FrequencyTable.codesC[key] and encodes it with
     * KeyMapper.encodeKey. On key down it stores key in that channel; on key up it clears it. An
     * encoded 10 means unmapped and is ignored. E.g. slot value 8 encodes to 129: channel 1,
     * secondary side.
     */
    public void handleKeyEvent(int key, boolean isUpEvent) {
        int encodedKey = KeyMapper.encodeKey(this.getSlotValue(FrequencyTable.codesC[key]));
        if (encodedKey != Constants.NUM_KEYS - 1) {
            // bit 0x80 selects the secondary key of the channel
            if ((encodedKey & 0x80) == 0) {
                if (isUpEvent) {
                    this.getChannel(encodedKey & 127).clearPrimary();
                } else {
                    this.getChannel(encodedKey & 127).setPrimary(key);
                }
            } else if (isUpEvent) {
                this.getChannel(encodedKey & 127).clearSecondary();
            } else {
                this.getChannel(encodedKey & 127).setSecondary(key);
            }

        }
    }

    /**
     * Does nothing unless a scan is running; removing discoveryTimeout means an early stop sends
     * no onScanOver.
     */
    @SuppressLint("MissingPermission")
    public void stopBtDiscovery() {
        Logger.log("BTService", "stopBTDiscovery!!!");
        if (this.bluetoothAdapter != null && scanning) {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            handler.removeCallbacks(discoveryTimeout);
        }
    }

    public void setSlotValue(int key, int value) {
        slots[key - 1].setValue(value);
    }

    /**
     * CONNECT_TIMEOUT is in milliseconds, as postDelayed expects; NUM_KEYS counts the ten
     * matchable channels plus the shared last one.
     */
    private static class Constants {
        private static final int GATE_COUNT = 8;
        private static final int CONNECT_TIMEOUT = 5000;
        private static final int NUM_KEYS = 11;
    }

    /**
     * Sleeps 10 × writeIntervalCount ms per loop until running is cleared; an interrupt is printed
     * and does not end the loop, so stopping depends on running alone.
     */
    private class WriteThread extends Thread {
        private WriteThread() {
        }

        public void run() {
            super.run();

            while (BTService.this.running) {
                try {
                    Thread.sleep((long) (10 * BTService.this.writeIntervalCount));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Logger.log("BTService", "WriteThread Over!");

        }
    }

    /**
     * Handed out by onBind so in-process clients can call the service directly.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public BTService getService() {
            return BTService.this;
        }
    }
}
