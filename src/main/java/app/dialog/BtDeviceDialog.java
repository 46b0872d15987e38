/*
 * A dialog that runs a Bluetooth LE scan for up to 30 seconds, lists each named device with its
 * signal strength and MAC, and hands the picked device's address to a DeviceDialogListener.
 * onCreateView calls initViews, which posts message 0; the handler answers it by calling startScan
 * once. Scan results are posted to the handler, so foundDevices and deviceAdapter change only on
 * the handler's thread, and row i of the adapter always belongs to foundDevices[i]. stopScan runs
 * on a pick or on dismiss; it ends the scan and drops every pending handler task, including the 30
 * second timer.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.db.deaf_bonce_application.R;

import app.log.Logger;

import java.util.ArrayList;

public class BtDeviceDialog extends DialogFragment {

    private static final String TAG = "BTDeviceListDialog";

    private TextView statusText;
    private Button cancelButton, enableLocationButton;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceDialogListener listener;
    private ArrayAdapter<String> deviceAdapter;
    private ArrayList<BluetoothDevice> foundDevices;
    private Handler handler;
    /**
     * discoveryStarted lets message 0 start the scan once per view setup; stopped lets stopScan do
     * its work only once.
     */
    private boolean discoveryStarted, stopped;
    /**
     * True from startLeScan until the timer or stopScan stops the scan, so a second startScan does
     * not start another scan.
     */
    private boolean scanning;
    private LinearLayout gpsLayout;
    /**
     * Set by the host through setLocationEnabled; onResume reads it to show or hide the location
     * hint.
     */
    private boolean locationEnabled;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(view == cancelButton)
          {
              dismiss();
          }
          else if(view == enableLocationButton)
          {
              // The listener is told first; dismiss then reaches onDismiss, which stops the scan.
              listener.onEnableLocation();
              dismiss();
          }
        }
    };

    public BtDeviceDialog() {
        super();
        // Built with no Looper argument, the handler uses the looper of the thread that constructs
        // the dialog. Scan callbacks, the timer and message 0 all run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 comes only from initViews. The flag ignores a repeat until initViews
                // clears it again.
                if (msg.what == 0 && !discoveryStarted) {
                    discoveryStarted = true;
                    startScan();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * initViews takes its context from the host, so the context given here is not kept and the
     * no-argument path, used on recreation, leaves nothing null there.
     */
    @SuppressLint("ValidFragment")
    public BtDeviceDialog(Context context) {
        this();
    }

    private void initViews(View view) {
        Logger.log(TAG, "btDeviceListDialogInit");
        // Holds one display string per row, in the same order as foundDevices.
        deviceAdapter = new ArrayAdapter<>(getContext(), R.layout.item_btdevice);
        foundDevices = new ArrayList<>();
        statusText = view.findViewById(R.id.tv_title);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        gpsLayout = view.findViewById(R.id.layout_gps_enable);
        enableLocationButton = view.findViewById(R.id.btn_location_enable);
        enableLocationButton.setOnClickListener(clickListener);
        ListView discoveredDevicesList = view.findViewById(R.id.new_devices);
        discoveredDevicesList.setAdapter(deviceAdapter);

        discoveredDevicesList.setOnItemClickListener(itemClickListener);
        bluetoothAdapter = ((BluetoothManager) getContext()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The flags are reset on each view setup, so a recreated view can scan again.
        discoveryStarted = false;
        stopped = false;
        scanning = false;
        // The scan is started through the handler rather than called directly, so it runs after
        // onCreateView has returned the view.
        sendMessage(0);
    }

    /**
     * Stops device discovery with the BluetoothAdapter
     */
    private void stopScan() {
        // A second call, for example a pick followed by dismiss, finds stopped set and does
        // nothing.
        if (!stopped) {
            stopped = true;
            if (bluetoothAdapter != null) {
                if (scanning) {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            }
            // Passing null removes every queued callback and message: the 30 second timer, scan
            // results not yet shown, and a message 0 that has not run.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startScan() {
        Logger.log(TAG, "doDiscovery");
        statusText.setText(getResources().getString(R.string.device_searching));
        // When a scan is already running, only the title text changes; no second timer is posted.
        if (!scanning) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "doDiscovery finish!!!");
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    statusText.setText(getResources().getString(R.string.select_device));

                    // With no rows, a placeholder row is added at index 0. foundDevices stays
                    // empty, so the click listener ignores it.
                    if (deviceAdapter.getCount() == 0) {
                        String noDevices = getResources().getString(R.string.no_new_device);
                        deviceAdapter.add(noDevices);
                    }
                }

            }, 30000);// 30초 후 블루투스 장치 탐색 중지

            // The flag is set before startLeScan, so stopScan can stop a scan as soon as it has
            // begun.
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // onLeScan can arrive on a thread other than the handler's. Posting keeps all list
            // changes on one thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Devices that report no name are skipped and never listed.
                    if (device.getName() != null) {

                        // BluetoothDevice equality compares addresses, so each MAC gets one row
                        // however often it is seen.
                        if (!foundDevices.contains(device)) {
                            foundDevices.add(device);
                            // With name "Tag", rssi -60 and MAC "AA:BB:CC:DD:EE:FF", the row reads
                            // " Tag\n SIG:-60\n MAC:AA:BB:CC:DD:EE:FF", so it always ends with the
                            // MAC.
                            deviceAdapter.add(String.format(" %s\n SIG:%s\n MAC:%s", device.getName(), rssi, device.getAddress()));
                            Logger.log(TAG, device.getName() + "\n" + device.getAddress());

                        } else {
                            // The device was seen before. Its row is swapped at the same index to
                            // show the new rssi, which keeps the adapter in line with
                            // foundDevices.
                            int index = foundDevices.indexOf(device);
                            if (index != -1) {
                                String ori = deviceAdapter.getItem(index);
                                deviceAdapter.remove(ori);
                                deviceAdapter.insert(String.format(" %s\n SIG:%s\n MAC:%s", device.getName(), rssi, device.getAddress()), index);
                            }
                        }
                    }
                }
            });
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The "no devices" placeholder row has no device behind it.
            if (i >= foundDevices.size()) return;
            // The scan stops before the address is passed on.
            stopScan();
            String info = ((TextView) view).getText().toString();
            // Each row ends with the 17 character MAC text, for example "AA:BB:CC:DD:EE:FF".
            String address = info.substring(info.length() - 17);
            address = address.substring(0, 17);
            listener.onDeviceSelected(address);
        }
    };


    /**
     * Message.obtain reuses a pooled Message instead of allocating a new one.
     */
    private synchronized void sendMessage(int msg) {
        Message message = Message.obtain();
        message.what = msg;
        handler.sendMessage(message);
    }

    public void setListener(DeviceDialogListener listener) {
        this.listener = listener;
    }

    public void setLocationEnabled(boolean enabled) {
        this.locationEnabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has no listener to hand a pick to, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_btdevice_list, container, false);
        // The title feature must be requested before the dialog's content is set, so it is
        // requested here, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log(TAG, "onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.log(TAG, "onDismiss");

        // Stopping on dismiss ends the scan and the timer however the dialog closes: cancel, back
        // or a pick.
        stopScan();

        super.onDismiss(dialog);
    }

  @Override
  public void onResume() {
    super.onResume();

    // The location layout shows only while location is off. Because it runs on each resume, a
    // change made outside the app shows up on return.
    gpsLayout.setVisibility(locationEnabled ? View.GONE:View.VISIBLE);
  }
}
