/*
 * Runs a single-activity controller UI for a Bluetooth-linked audio unit. A title bar and fourteen
 * page fragments are added once, then shown or hidden according to the integer page in uiPage.
 * User actions and device frames both set uiPage and call requestPageSwitch. That call posts a
 * fragment transaction which shows the target page, hides the others and records the pages Back
 * returns to. After onConnected, a TimerThread ticks every 200 ms on the main thread and flushes
 * pending SystemState flags as packets through DataDecoder. Frames from DataDecoder reach
 * dataReceived on the UI thread, which routes them to switchMode or to the fragment showing that
 * data.
 */
package com.caltetor.nosio_application.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.IndexTable.MsgId;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.callback.FrameListener;
import app.dialog.BtDeviceDialog;
import app.dialog.DeviceDialogListener;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.ConfirmListener;
import app.log.FrequencyFormatter;
import app.log.Logger;
import app.log.PrefsStore;
import app.log.ToastHelper;
import app.log.WindowUtil;
import app.model.GpsStatusMonitor;
import app.model.LocationStateListener;
import app.radio.tables.FrequencyTable;
import app.radio.tables.SignalLevelTable;
import app.ui.general.AudioSettingFragment;
import app.ui.general.AudioSettingListener;
import app.ui.general.AuxEntryFragment;
import app.ui.general.BluetoothPlayerFragment;
import app.ui.general.ChartListener;
import app.ui.general.DabFragment;
import app.ui.general.EqFragment;
import app.ui.general.EqualizerFragment;
import app.ui.general.EfxListener;
import app.ui.general.MainFragment;
import app.ui.general.MainListener;
import app.ui.general.RadioFragment;
import app.ui.general.RadioListener;
import app.ui.general.RadioSettingsFragment;
import app.ui.general.Refreshable;
import app.ui.general.RgbFragment;
import app.ui.general.SettingsFragment;
import app.ui.general.SwitchSettingFragment;
import app.ui.general.TitleBarCallback;
import app.ui.general.TitleBarFragment;
import app.ui.general.TitleBarListener;
import app.ui.general.UsbFragment;
import app.ui.general.VolumeFragment;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.service.BTService;
import com.caltetor.nosio_application.service.BtServiceListener;

import static app.bt.command.IndexTable.MsgId.*;

/**
 * Page numbers used in uiPage and the switch code: 0 main menu, 3 eqFragment (landscape), 6
 * volume, 7 radio, 8 USB/SD/disc, 9 settings, 10 radio settings, 11 aux-style sources, 12
 * Bluetooth player, 13 rgbFragment, 14 swcFragment, 15 dabFragment, 16 audio settings, 17
 * eqVerticalFragment.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    /**
     * Number of 200 ms ticks that onTimerTick allows while connecting is set before giving up; 50
     * ticks is about 10 seconds of timer time.
     */
    private static final int WAIT_RETRY_LIMIT = 50;
    private ToastHelper statusNotifier;
    private LoadingDialog progressDialog;
    private BtDeviceDialog deviceDialog;
    private MessageDialog messageDialog;
    private GpsStatusMonitor gpsStatusMonitor;
    private BTService btService;
    private BtConnector btConnector;
    /**
     * Page the UI should show. Writers set it first and then call requestPageSwitch. The posted
     * transaction reads it only when it runs, so the last value written before then is the one
     * shown.
     */
    private int uiPage = 0;
    /**
     * Page the last transaction actually showed. It is updated only inside the posted runnable.
     * Comparing it with uiPage tells whether a switch is still needed, and which fragment to hide
     * on the way back to page 0.
     */
    private int uiPageOld = 0;
    /**
     * Page that Back returns to from the volume page 6; stored when a switch to 6 takes effect.
     */
    private int savedPage = 0;
    /**
     * While set, the menu, title-bar volume button, chart and eq navigators ignore page requests.
     * switchMode on any id but MSG_SYS_IDLE clears it, and so does onDisconnected.
     */
    private boolean busy = false;
    /**
     * Which aux-style source page 11 shows: 0 for MSG_SYS_AUX_IN, 1 for MSG_SYS_OPT, 2 for
     * MSG_SYS_COX, 3 for MSG_SYS_ANDROID_HIGH. It is passed to AuxEntryFragment.showEntry when
     * page 11 is shown.
     */
    private int auxMode;
    /**
     * Page of the playback source last reported by the unit through switchMode (8, 7, 11, 12 or
     * 15). dataReceived sends music-info frames to the Bluetooth page when this is 12, and to the
     * USB page otherwise.
     */
    private int sourcePage;
    /**
     * Set only by setConnected. While true, each page switch updates the title-bar volume button.
     */
    private boolean connected = false;
    /**
     * Loop condition for TimerThread. startTimerThread sets it and stopTimerThread clears it. A
     * running thread exits at its next check, within one 200 ms sleep.
     */
    private boolean timerRunning;
    private TimerThread timerThread;
    /**
     * Flipped on every tick, so commands 101 and 102 are each considered on every second tick.
     */
    private boolean toggleFlag;
    /**
     * Counts ticks up to 5, so the Bluetooth page status refreshes about once a second.
     */
    private int tickCounter;
    /**
     * Set in logStop and cleared in handleResume; showProgressDialog does nothing while it is set.
     */
    private boolean inBackground;
    /**
     * Set by startBtService. It is cleared either by a DISPLAY frame from hardware codes 176–184
     * in dataReceived or by the retry limit in onTimerTick.
     */
    private boolean connecting;
    /**
     * Ticks counted while connecting is set. It is reset on every new connect attempt, on timeout
     * and on a successful DISPLAY frame.
     */
    private int retryCount;
    /**
     * Page Back returns to from the audio settings page 16. It is recorded only when 16 is entered
     * from a page other than 6 or 3, so coming back to 16 from the eq or volume page keeps the
     * original return page.
     */
    private int audioReturnPage = 0;

    /**
     * The same DataDecoder singleton the rest of the class reaches through getInstance(); both
     * forms are used to send packets and to register the frame listener.
     */
    private DataDecoder messageCenter = DataDecoder.getInstance();
    /**
     * Created during construction on the main thread, and the no-argument Handler binds to that
     * thread's Looper. what 0 is the timer tick. The handler also runs every delayed page switch
     * and refresh runnable, so removeCallbacksAndMessages(null) in releaseResources cancels all of
     * them.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                onTimerTick();
            }
            super.handleMessage(message);
        }
    };

    // Fragments
    private TitleBarFragment titleBar;
    private MainFragment mainFragment;
    private EqFragment eqFragment;
    private VolumeFragment volumeFragment;
    private RadioFragment radioFragment;
    private UsbFragment usbFragment;
    private SettingsFragment settingsFragment;
    private RadioSettingsFragment radioSettingsFragment;
    private AuxEntryFragment auxFragment;
    private BluetoothPlayerFragment btFragment;
    private RgbFragment rgbFragment;
    private SwitchSettingFragment swcFragment;
    private DabFragment dabFragment;
    private AudioSettingFragment audioSettingsFragment;
    private EqualizerFragment eqVerticalFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Ignores location changes. showDeviceDialog reads gpsStatusMonitor.isLocationEnabled each
     * time it shows the picker instead.
     */
    LocationStateListener locationStateListener = new LocationStateListener() {
        @Override
        public void onStateChanged(boolean enabled) {
        }
    };

    /**
     * Handles the three title-bar buttons. Checking the BT toggle starts the enable/scan/connect
     * flow, and the bar stays disconnected until a device connects. Unchecking stops the service
     * and setConnected(false) drops the UI to page 0. Back uses the same per-page logic as the
     * hardware key. The volume button opens page 6 unless busy.
     */
    TitleBarListener titleBarListener = new TitleBarListener() {
        @Override
        public void onTitleBarClick(int eventCode, boolean checked) {
            if (eventCode == TitleBarCallback.CLICK_BT) {
                if (checked) {
                    btConnector.checkBluetooth();
                    titleBar.setConnected(false);
                } else {
                    btService.stopService();
                    statusNotifier.showMessage(getResources().getString(R.string.dev_disconnected));
                    setConnected(false);
                }
            } else if (eventCode == TitleBarCallback.CLICK_BACK) {
                handleBack();
            } else if (eventCode == TitleBarCallback.CLICK_VOL && !busy) {
                uiPage = 6;
                requestPageSwitch();
            }
        }
    };
    /**
     * Navigation from EqFragment: opens page 17 (eqVerticalFragment) unless busy.
     */
    Refreshable eqNavigator = new Refreshable() {
        @Override
        public void refresh() {
            if (!busy) {
                uiPage = 17;
                requestPageSwitch();
            }
        }
    };
    /**
     * Chart tap in eqVerticalFragment: opens page 3, which switches the screen to landscape and
     * hides the title bar.
     */
    ChartListener chartListener = new ChartListener() {
        @Override
        public void onChartClicked() {
            if (!busy) {
                uiPage = 3;
                requestPageSwitch();
            }
        }
    };
    /**
     * Maps main-menu entry indexes to pages. Source entries first send their MSG_SYS_* command so
     * the unit changes source, then set the page; the unit's reply comes back through switchMode.
     * Entries 7, 9 and 11 send only on hardware code 0xA4. Entry 10 notifies the audio settings
     * fragment on 0xA4 instead of sending. Entry 8 opens a map and leaves uiPage alone, so the
     * following switch finds no page change.
     */
    MainListener mainListener = new MainListener() {
        @Override
        public void onEntrySelected(int entry) {
            Logger.log(TAG, "onMainEntrySwitch: " + entry);
            if (!busy) {
                switch (entry) {
                    case 0:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_RADIO, null));
                        uiPage = 7;
                        break;
                    case 1:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_BT, null));
                        uiPage = 12;
                        break;
                    case 2:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_USB, null));
                        uiPage = 8;
                        break;
                    case 3:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_SD, null));
                        uiPage = 8;
                        break;
                    case 4:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_AUX_IN, null));
                        auxMode = 0;
                        uiPage = 11;
                        break;
                    case 5:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_DISC, null));
                        uiPage = 8;
                        break;
                    case 6:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_DAB, null));
                        uiPage = 15;
                        break;
                    case 7:
                        // Hardware code 0xA4 is the only code for which the MSG_SYS_UI_* screen
                        // commands are sent. On other codes the page opens only in the app.
                        if (SystemState.getInstance().getHwCode() == 0xA4) {
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_RGB, null));
                        }
                        uiPage = 13;
                        break;
                    case 8:
                        openLocation();
                        break;
                    case 9:
                        if (SystemState.getInstance().getHwCode() == 0xA4) {
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_SWC, null));
                        }
                        uiPage = 14;
                        break;
                    case 10:
                        if (!busy) {
                            if (SystemState.getInstance().getHwCode() == 0xA4) {
                                audioSettingsFragment.notifyListener();
                            }
                            uiPage = 16;
                        }
                        break;
                    case 11:
                        if (SystemState.getInstance().getHwCode() == 0xA4) {
                            DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_SETTING, null));
                        }
                        uiPage = 9;
                        break;
                    case 12:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_OPT, null));
                        auxMode = 1;
                        uiPage = 11;
                        break;
                    case 13:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_COX, null));
                        auxMode = 2;
                        uiPage = 11;
                        break;
                    case 14:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_ANDROID_HIGH, null));
                        auxMode = 3;
                        uiPage = 11;
                        break;
                    default:
                        break;
                }
                // Runs for every entry; the aux ones (4, 12..14) share page 11 and differ in auxMode.
                requestPageSwitch();
                // Highlights the chosen entry at once; switchMode selects it again when the unit
                // confirms the source.
                mainFragment.selectEntry(entry);
            }
        }

        // Lets MainFragment jump to a page number directly. The number is used as given, and a
        // value that switchPageDelayed has no case for shows and hides nothing but still becomes
        // uiPageOld.
        @Override
        public void onPageSelected(int page) {
            if (!busy) {
                uiPage = page;
                requestPageSwitch();
            }
        }
    };
    /**
     * Settings button on the radio page opens page 10; handleBack on 10 returns to the radio page
     * 7.
     */
    RadioListener radioListener = new RadioListener() {
        @Override
        public void onSettingsClick() {
            uiPage = 10;
            requestPageSwitch();
        }
    };
    /**
     * Sound button on the USB page opens page 16. Because it is entered from 8, audioReturnPage
     * becomes 8 and Back from 16 goes back there.
     */
    EfxListener usbSoundListener = new EfxListener() {
        @Override
        public void onAction() {
            uiPage = 16;
            requestPageSwitch();
        }
    };
    /**
     * Same as the USB page's sound button, from the Bluetooth page 12; Back from 16 then returns
     * to 12.
     */
    TitleBarCallback btListener = new TitleBarCallback() {
        @Override
        public void onAction() {
            uiPage = 16;
            requestPageSwitch();
        }
    };
    /**
     * onAction opens the eq page 3 from audio settings, first telling the unit on 0xA4; Back from
     * 3 returns to 16. onSourceChanged only reports the tab position to the unit and does not
     * change the page.
     */
    AudioSettingListener audioListener = new AudioSettingListener() {
        @Override
        public void onAction() {
            if (SystemState.getInstance().getHwCode() == 0xA4) {
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_EQ, null));
            }
            uiPage = 3;
            requestPageSwitch();
        }

        // Only positions 1, 4 and 5 have unit commands; any other position, or a hardware code
        // other than 0xA4, sends nothing.
        @Override
        public void onSourceChanged(int position) {
            if (SystemState.getInstance().getHwCode() == 0xA4) {
                switch (position) {
                    case 1:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_POSITION, null));
                        break;
                    case 4:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_XOVER, null));
                        break;
                    case 5:
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_AUDIO, null));
                        break;
                }
            }
        }
    };
    /**
     * Callbacks from BTService. Only disconnection, progress, scan results and connect outcome are
     * acted on; the other callbacks are empty. Incoming frames do not use onDataReceived; they
     * reach the activity through the DataDecoder listener set in onCreate.
     */
    BtServiceListener btServiceListener = new BtServiceListener() {
        @Override
        public void onStatusChanged(int code) {
        }

        // Ends the tick loop and clears busy. It does not change the page or the title bar;
        // setConnected does that on the other disconnect paths.
        @Override
        public void onDisconnected() {
            stopTimerThread();
            busy = false;
        }

        @Override
        public void onDataReceived(byte[] data) {
        }

        @Override
        public void onWriteStart() {
        }

        @Override
        public void onProgress(int progress) {
            updateProgress(progress);
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onScanStart() {
        }

        // Each discovered address is compared with the saved one. The first match stops discovery
        // and connects; if none matches, the scan ends in onScanOver.
        @Override
        public void onScanUpdate(String address) {
            Logger.log(TAG, "onBTScanUpdate: " + address);
            if (btConnector.getBtAddress().equals(address)) {
                btService.stopBtDiscovery();
                startBtService(address);
            }
        }

        // Discovery ended without the saved address: the searching dialog closes and the device
        // picker opens so another device can be chosen.
        @Override
        public void onScanOver() {
            Logger.log(TAG, "onBTScanOver");
            statusNotifier.showMessage(getResources().getString(R.string.no_match_device));
            dismissProgressDialog();
            showDeviceDialog();
        }

        @Override
        public void onConnecting() {
            Logger.log(TAG, "设备连接中...");
            statusNotifier.showMessage(getResources().getString(R.string.dev_connecting));
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onWriteDone() {
        }

        @Override
        public void onReadStart() {
        }

        // setConnected(false) also returns the UI to page 0 and hides the main grid.
        @Override
        public void onConnectFail() {
            Logger.log(TAG, "设备连接失败!");
            statusNotifier.showMessage(getResources().getString(R.string.dev_connect_fail));
            setConnected(false);
            dismissProgressDialog();
        }

        // Sends the init command and starts the tick loop. connecting stays set, so the attempt
        // counts as pending until a DISPLAY frame arrives in dataReceived or onTimerTick reaches
        // the 50-tick limit.
        @Override
        public void onConnected() {
            Logger.log(TAG, "设备连接成功!");
            DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_INIT, null));
            startTimer();
        }

        @Override
        public void onBusyChanged(boolean b) {
        }
    };
    /**
     * Picking a device closes the picker and connects; startBtService saves the address so later
     * scans look for it. The location-settings screen uses request code 2, which handleBtResult
     * does not act on.
     */
    DeviceDialogListener deviceDialogListener = new DeviceDialogListener() {
        @Override
        public void onDeviceSelected(String address) {
            startBtService(address);
            dismissDeviceDialog();
        }

        @Override
        public void onEnableLocation() {
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(locationIntent, 2);
        }
    };
    /**
     * Request code 0 is the exit warning raised by Back on page 0. Confirming it finishes the
     * activity; any other answer or code only closes the dialog.
     */
    ConfirmListener messageDialogListener = new ConfirmListener() {
        @Override
        public void onConfirm(int requestCode, boolean confirmed) {
            dismissMessageDialog();
            if (requestCode == 0 && confirmed) {
                finish();
            }
        }
    };

    /**
     * Posts a what=0 message to uiHandler every 200 ms until timerRunning is cleared, so
     * onTimerTick always runs on the main thread. startTimerThread guards against starting a
     * second thread while one is running, and a thread that a newer one has replaced stops at its
     * next check.
     */
    private class TimerThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (timerRunning && timerThread == this) {
                sendUiMessage(0);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.log(TAG, "TimerReadThread Over!");
        }
    }

    /**
     * Groups the Bluetooth setup steps: check the adapter, ask to enable it, scan for the saved
     * address, and bind BTService. Its service connection wires the service into the fragments. It
     * calls the activity's dialogs and btService directly.
     */
    private class BtConnector {
        private Context context;

        public BtConnector(Context context) {
            this.context = context;
        }

        /**
         * Three outcomes. With no adapter it shows a message and stops. With a disabled adapter it
         * asks the system to enable it with request code 1, and handleBtResult continues from
         * there. With an enabled adapter it goes straight to startBtScan.
         */
        private void checkBluetooth() {
            BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = btManager.getAdapter();
            if (adapter == null) {
                statusNotifier.showMessage(getResources().getString(R.string.bt_useless));
            } else if (!adapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1);
            } else {
                startBtScan();
                statusNotifier.showMessage(getResources().getString(R.string.bt_opened));
            }
        }

        /**
         * Request code 1 is the Bluetooth-enable prompt. RESULT_OK continues with the scan, and
         * RESULT_CANCELED only reports the failure.
         */
        private void handleBtResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1) {
                switch (resultCode) {
                    case RESULT_OK:
                        startBtScan();
                        statusNotifier.showMessage(getResources().getString(R.string.bt_open_successful));
                        break;
                    case RESULT_CANCELED:
                        statusNotifier.showMessage(getResources().getString(R.string.bt_open_fail));
                        break;
                }
            }
        }

        /**
         * When getBtAddress returns its own default, no device has been chosen yet, so the picker
         * opens instead of a scan. Otherwise discovery starts and onScanUpdate looks for the saved
         * address.
         */
        private void startBtScan() {
            if (getBtAddress().equals("00:00:00:00:00:00")) {
                showDeviceDialog();
            } else {
                btService.startBtDiscovery();
                showProgressDialog(getResources().getString(R.string.device_searching));
            }
        }

        /**
         * Reads the address stored by setAddress under app_data/bt_address, returning the same
         * default startBtScan compares against when nothing is stored.
         */
        public String getBtAddress() {
            return (String) PrefsStore.getPreference(context, "app_data", "bt_address", "00:00:00:00:00:00");
        }

        public void setAddress(String address) {
            PrefsStore.setPreference(context, "app_data", "bt_address", address);
        }

        /**
         * BIND_AUTO_CREATE creates the service if needed. Binding completes later in
         * onServiceConnected, and btService stays null until then.
         */
        public void bindBtService() {
            Intent btServiceIntent = new Intent(context, BTService.class);
            bindService(btServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        public void unbindBtService() {
            unbindService(serviceConnection);
        }

        /**
         * Once bound, the service is handed to the fragments that send through it, device
         * parameters are written, the menu is laid out by hardware code, every page refreshes and
         * the page switch is replayed. setConnected(true) shows the main grid, then the title-bar
         * icon is set back to disconnected until a device link comes up.
         */
        private ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
                btService = ((BTService.LocalBinder) serviceBinder).getService();
                btService.setDataListener(btServiceListener);
                mainFragment.attachService(btService);
                audioSettingsFragment.setService(btService);
                eqFragment.attachService(btService);
                volumeFragment.onServiceConnected(btService);
                Logger.log(TAG, "Service: " + btService.toString());
                // Must follow the btService assignment above, because every step writes through
                // the service.
                applyDeviceParams();
                setupPageLayout();
                mainFragment.refreshEntries();
                eqFragment.refreshAll();
                eqVerticalFragment.uncheckGainQ();
                eqVerticalFragment.refreshBands();
                volumeFragment.refreshVolume();
                audioSettingsFragment.refreshTabs();
                radioFragment.updateView();
                usbFragment.resetView();
                settingsFragment.refreshSettings();
                radioSettingsFragment.refreshControls();
                requestPageSwitch();
                setConnected(true);
                titleBar.setConnected(false);
            }

            // The log line reads btService, so it has to run before the field is cleared.
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Logger.log(TAG, "onServiceDisconnected Service: " + btService.toString());
                btService = null;
            }
        };
    }

    /**
     * Back per page. Page 0 asks to exit. Pages 6 and 16 return to the page recorded when they
     * were opened. Page 3 returns to 16 and page 10 returns to 7. Every other page goes to 0.
     * Example: main → USB 8 → sound 16 → eq 3, then Back three times gives 16, 8 and 0.
     */
    private void handleBack() {
        switch (uiPage) {
            case 0: {
                showMessageDialog(0, getResources().getString(R.string.exit_warn));
                break;
            }
            case 6: {
                uiPage = savedPage;
                requestPageSwitch();
                break;
            }
            case 16: {
                uiPage = audioReturnPage;
                requestPageSwitch();
                break;
            }
            case 3: {
                // On 0xA4 it notifies the audio settings fragment before returning to 16, as menu
                // entry 10 does.
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    audioSettingsFragment.notifyListener();
                }
                uiPage = 16;
                requestPageSwitch();
                break;
            }
            case 10: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_RADIO, null));
                }
                uiPage = 7;
                requestPageSwitch();
                break;
            }
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17: {
                uiPage = 0;
                requestPageSwitch();
                break;
            }
        }
    }

    /**
     * Reuses the dialog while it exists, and skips show when it is already added, so a second call
     * only replaces the request code and text. messageDialogListener checks the request code on
     * confirm.
     */
    private void showMessageDialog(int code, String content) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog();
            messageDialog.setCallback(messageDialogListener);
            messageDialog.setCancelable(false);
        }
        if (!messageDialog.isAdded()) {
            messageDialog.show(getSupportFragmentManager(), "message_dialog");
        }
        messageDialog.setRequestCode(code);
        messageDialog.setMessage(content);
    }

    /**
     * Dropping the reference makes the next showMessageDialog build a new dialog with the listener
     * and non-cancelable flag set again.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Progress from BTService is dropped when no loading dialog exists.
     */
    private void updateProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Called from TimerThread. Message.obtain takes a pooled message, and sendMessage queues it
     * for the main-thread uiHandler, where what 0 runs onTimerTick.
     */
    private synchronized void sendUiMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        uiHandler.sendMessage(msg);
    }

    /**
     * Writes a fixed set of default slot values through the service after binding. It sets one
     * codesA slot, one codesB slot per step, the first slot of three frequency tables to
     * encodeLevel(0.0), and eight codesC slots to fixed numbers. It then makes one
     * handleKeyEvent(index, false) call per step.
     */
    private void applyDeviceParams() {
        int slotValue = FrequencyFormatter.encodeValue(false, 106);
        btService.setSlotValue(FrequencyTable.codesA[0], slotValue);
        int channelSlotValue = FrequencyFormatter.encodeValue(false, 100);
        // SignalLevelTable.stepSize bounds this loop and the one below, so codesB needs at least
        // stepSize entries.
        for (int index = 0; index < SignalLevelTable.stepSize; index++) {
            btService.setSlotValue(FrequencyTable.codesB[index], channelSlotValue);
        }
        slotValue = FrequencyFormatter.encodeLevel(0.0);
        btService.setSlotValue(FrequencyTable.frequenciesA[0], slotValue);
        btService.setSlotValue(FrequencyTable.frequenciesB[0], slotValue);
        btService.setSlotValue(FrequencyTable.frequenciesC[0], slotValue);
        btService.setSlotValue(FrequencyTable.codesC[0], 6);
        btService.setSlotValue(FrequencyTable.codesC[1], 12);
        btService.setSlotValue(FrequencyTable.codesC[2], 15);
        btService.setSlotValue(FrequencyTable.codesC[3], 18);
        btService.setSlotValue(FrequencyTable.codesC[4], 22);
        btService.setSlotValue(FrequencyTable.codesC[5], 23);
        btService.setSlotValue(FrequencyTable.codesC[6], 0);
        btService.setSlotValue(FrequencyTable.codesC[7], 0);
        for (int index = 0; index < SignalLevelTable.stepSize; index++) {
            btService.handleKeyEvent(index, false);
        }
    }

    /**
     * Runs on the main thread every 200 ms once the loop has started. It first enforces the
     * connect timeout. It then flushes each pending SystemState flag by clearing it and sending
     * one packet built from the current value, so several changes between ticks go out as one
     * packet with the latest value. Last, it refreshes the Bluetooth page about once a second
     * while that page shows.
     */
    private void onTimerTick() {
        // Because of &&, retryCount only counts while connecting is set. At 200 ms per tick,
        // reaching 50 takes about 10 seconds, then the attempt is dropped as a connect failure.
        if (connecting && ++retryCount >= WAIT_RETRY_LIMIT) {
            retryCount = 0;
            connecting = false;
            btService.stopService();
            statusNotifier.showMessage(getResources().getString(R.string.dev_connect_fail));
            setConnected(false);
            dismissProgressDialog();
        }
        if (SystemState.getInstance().pendingCommand100) {
            // Each flag is cleared before its packet is built, so a change made after this point
            // raises it again and goes out on a later tick.
            SystemState.getInstance().pendingCommand100 = false;
            DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommand100(SystemState.getInstance().getToneSettings().getEq3()));
        }
        if (SystemState.getInstance().pendingCommand115) {
            SystemState.getInstance().pendingCommand115 = false;
            DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommand115(SystemState.getInstance().getToneSettings().getEq2()));
        }
        if (SystemState.getInstance().pendingCommand99) {
            SystemState.getInstance().pendingCommand99 = false;
            DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommand99(SystemState.getInstance().getToneSettings().getEq1()));
        }
        if (SystemState.getInstance().pendingVolume) {
            SystemState.getInstance().pendingVolume = false;
            messageCenter.sendPacket(PacketBuilder.buildCommandWithCode(MSG_SETTING_VOL, SystemState.getInstance().volume));
        }
        if (SystemState.getInstance().pendingSubcommand16) {
            SystemState.getInstance().pendingSubcommand16 = false;
            DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand16(SystemState.getInstance().subVolume));
        }
        // the two commands below are sent on alternating ticks
        if (toggleFlag ^= true) {
            // Reached on ticks where toggleFlag ^= true has just made the flag true. For example,
            // false→true checks 101 here, and on the next tick true→false checks 102 in the else
            // branch, so each waits at most one extra tick.
            if (SystemState.getInstance().pendingCommand101) {
                SystemState.getInstance().pendingCommand101 = false;
                messageCenter.sendPacket(PacketBuilder.buildCommand101(SystemState.getInstance().balance));
            }
        } else if (SystemState.getInstance().pendingCommand102) {
            SystemState.getInstance().pendingCommand102 = false;
            messageCenter.sendPacket(PacketBuilder.buildCommand102(SystemState.getInstance().fade));
        }
        // Five ticks of 200 ms gives one status refresh about every second, and only while page 12
        // is showing.
        if (++tickCounter >= 5) {
            tickCounter = 0;
            if (uiPage == 12) {
                btFragment.updateBtStatus();
            }
        }
    }

    /**
     * Does nothing while timerRunning is set, so repeated onConnected calls do not start a second
     * loop.
     */
    private void startTimerThread() {
        if (!timerRunning) {
            Logger.log(TAG, "timerReadThreadStart");
            timerRunning = true;
            timerThread = new TimerThread();
            timerThread.start();
        }
    }

    /**
     * Marks the attempt pending and resets retryCount before connecting, so onTimerTick can time
     * it out. The address is saved first so later scans look for this device. Buffer sizes and
     * delays are passed to the service as given.
     */
    private void startBtService(String address) {
        Logger.log(TAG, "startBTService: " + address);
        connecting = true;
        retryCount = 0;
        showProgressDialog(getResources().getString(R.string.reloading));
        btConnector.setAddress(address);
        btService.setBufferSize(1933, 1572);
        btService.setReadDelay(SignalLevelTable.maxLevel);
        btService.setWriteDelay(1565);
        btService.connect(address);
    }

    /**
     * Picks the best enabled provider for coarse, low-power location. With location permission, a
     * cached last location opens a geo: view at once. Without one, updates are requested every
     * 5000 ms or 10 m, and the first fix opens the view. Without either permission it only logs.
     */
    public void openLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // getBestProvider with enabledOnly true can return null when no provider is enabled; the
        // catch below handles failures from the calls that follow.
        String locationProvider = locationManager.getBestProvider(criteria, true);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location == null) {
                    locationManager.requestLocationUpdates(locationProvider,
                            5000, 10, new LocationListener() {
                                @Override
                                public void onLocationChanged(Location newLocation) {
                                    // The URI is latitude then longitude, for example
                                    // geo:48.1,11.5, opened by whichever app handles ACTION_VIEW
                                    // for geo.
                                    Uri gmmIntentUri = Uri.parse("geo:" + newLocation.getLatitude() +
                                            "," + newLocation.getLongitude());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    startActivity(intent);
                                    // Removing the listener after the first fix makes it one-shot.
                                    locationManager.removeUpdates(this);
                                }

                                @Override
                                public void onStatusChanged(String s, int i, Bundle bundle) {

                                }

                                @Override
                                public void onProviderEnabled(String s) {

                                }

                                @Override
                                public void onProviderDisabled(String s) {

                                }
                            });
                    return;
                } else {
                    Uri gmmIntentUri = Uri.parse("geo:" + location.getLatitude() +
                            "," + location.getLongitude());
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            Logger.log(null, "没有权限");
        }
    }

    /**
     * Leaving the settings page 9 first hides the soft keyboard and delays the switch by 500 ms.
     * Every other change is posted with no delay. Either way the transaction runs later on the
     * main thread, not inside the caller.
     */
    private void requestPageSwitch() {
        boolean delayFlag = false;
        if (uiPage != uiPageOld && uiPageOld == 9) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when nothing has focus; the keyboard is hidden only when
            // a focused view supplies a window token.
            if (!(getCurrentFocus() == null || imm == null)) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            delayFlag = true;
        }
        switchPageDelayed(delayFlag);
    }

    /**
     * Posts the page change to uiHandler. If the page changed, the runnable shows the target
     * fragment, hides the others, adjusts orientation and title bar, and refreshes the target. It
     * then records return pages and sets uiPageOld. If the page did not change and it is 0, the
     * full main layout is reapplied. The back button shows on every page except 0.
     */
    private void switchPageDelayed(boolean useDelay) {
        int delayMs = 0;
        if (useDelay) {
            delayMs = 500;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "switchUI uiPage: " + uiPage + " uiPageOld: " + uiPageOld);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // uiPage is read when this runs. If several quick requests each post a runnable,
                // the first one to run switches, and the later ones find uiPage equal to
                // uiPageOld.
                if (uiPage != uiPageOld) {
                    switch (uiPage) {
                        // Returning to page 0 hides only the fragment of uiPageOld, since the
                        // other pages are already hidden. Every other target hides all the other
                        // pages.
                        case 0: {
                            switch (uiPageOld) {
                                // Leaving the eq page 3 restores portrait orientation.
                                case 3: {
                                    transaction.show(mainFragment);
                                    transaction.hide(eqFragment);
                                    // Uses commit, as the branches for 3 and 6 do, while the
                                    // others use commitAllowingStateLoss. commit can throw
                                    // IllegalStateException once the activity state has been
                                    // saved.
                                    transaction.commit();
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    break;
                                }
                                case 6: {
                                    transaction.show(mainFragment);
                                    transaction.hide(volumeFragment);
                                    transaction.commit();
                                    break;
                                }
                                case 7: {
                                    transaction.show(mainFragment);
                                    transaction.hide(radioFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 8: {
                                    transaction.show(mainFragment);
                                    transaction.hide(usbFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 9: {
                                    transaction.show(mainFragment);
                                    transaction.hide(settingsFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 10: {
                                    transaction.show(mainFragment);
                                    transaction.hide(radioSettingsFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 11: {
                                    transaction.show(mainFragment);
                                    transaction.hide(auxFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 12: {
                                    transaction.show(mainFragment);
                                    transaction.hide(btFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 13: {
                                    transaction.show(mainFragment);
                                    transaction.hide(rgbFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 14: {
                                    transaction.show(mainFragment);
                                    transaction.hide(swcFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 15: {
                                    transaction.show(mainFragment);
                                    transaction.hide(dabFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 16: {
                                    transaction.show(mainFragment);
                                    transaction.hide(audioSettingsFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                                case 17: {
                                    transaction.show(mainFragment);
                                    transaction.hide(eqVerticalFragment);
                                    transaction.commitAllowingStateLoss();
                                    break;
                                }
                            }
                            // Entries are refreshed and the title bar shown each time page 0 is
                            // reached. On 0xA4 the unit is sent MSG_SYS_UI_MAIN.
                            mainFragment.refreshEntries();
                            titleBar.setLayoutVisible(true);
                            if (SystemState.getInstance().getHwCode() == 0xA4) {
                                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MSG_SYS_UI_MAIN, null));
                            }
                            break;
                        }
                        // The eq page is the only landscape page, and it hides the title bar.
                        // Targets 0, 7–9 and 11–17 restore portrait and the bar when coming from
                        // 3; the branches for 6 and 10 have no such step.
                        case 3: {
                            transaction.show(eqFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commit();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            titleBar.setLayoutVisible(false);
                            break;
                        }
                        case 6: {
                            transaction.show(volumeFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commit();
                            // The volume page re-reads its values every time it is shown.
                            volumeFragment.refreshVolume();
                            break;
                        }
                        case 7: {
                            transaction.show(radioFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            // Only an arrival from page 3 changes orientation and title bar, since
                            // 3 is where they were changed.
                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            radioFragment.updateView();
                            break;
                        }
                        case 8: {
                            transaction.show(usbFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            usbFragment.resetView();
                            break;
                        }
                        case 9: {
                            transaction.show(settingsFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            settingsFragment.refreshSettings();
                            break;
                        }
                        case 10: {
                            transaction.show(radioSettingsFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();
                            radioSettingsFragment.refreshControls();
                            break;
                        }
                        case 11: {
                            transaction.show(auxFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            // Shows the entry for auxMode, which callers set before requesting the
                            // switch.
                            auxFragment.showEntry(auxMode);
                            break;
                        }
                        case 12: {
                            transaction.show(btFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            btFragment.updateBtStatus();
                            break;
                        }
                        case 13: {
                            transaction.show(rgbFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            rgbFragment.refreshUi();
                            break;
                        }
                        case 14: {
                            transaction.show(swcFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            swcFragment.updateModeUi();
                            break;
                        }
                        case 15: {
                            transaction.show(dabFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            dabFragment.refreshStatus();
                            break;
                        }
                        case 16: {
                            transaction.show(audioSettingsFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(eqVerticalFragment);
                            transaction.commitAllowingStateLoss();

                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            audioSettingsFragment.refreshTabs();
                            break;
                        }
                        case 17: {
                            transaction.show(eqVerticalFragment);
                            transaction.hide(mainFragment);
                            transaction.hide(volumeFragment);
                            transaction.hide(eqFragment);
                            transaction.hide(radioFragment);
                            transaction.hide(usbFragment);
                            transaction.hide(settingsFragment);
                            transaction.hide(radioSettingsFragment);
                            transaction.hide(auxFragment);
                            transaction.hide(btFragment);
                            transaction.hide(rgbFragment);
                            transaction.hide(swcFragment);
                            transaction.hide(dabFragment);
                            transaction.hide(audioSettingsFragment);
                            transaction.commitAllowingStateLoss();
                            if (uiPageOld == 3) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                titleBar.setLayoutVisible(true);
                            }
                            // Gain/Q selection is cleared every time page 17 is shown, before its
                            // bands are redrawn.
                            eqVerticalFragment.uncheckGainQ();
                            eqVerticalFragment.refreshBands();
                            break;
                        }
                    }

                    // While connected, the title-bar volume button hides on the volume page and
                    // shows on every other page. While not connected it is left as it is.
                    if (connected) {
                        if (uiPage == 6) {
                            titleBar.setVolumeVisible(false);
                        } else {
                            titleBar.setVolumeVisible(true);
                        }
                    }

                    // Return pages are taken from uiPageOld before it is overwritten. For example,
                    // 12 → 6 sets savedPage to 12, 8 → 16 sets audioReturnPage to 8, and 3 → 16
                    // leaves it unchanged.
                    if (uiPage == 6) {
                        savedPage = uiPageOld;
                    } else if (uiPage == 16 && uiPageOld != 6 && uiPageOld != 3) {
                        audioReturnPage = uiPageOld;
                    }
                    uiPageOld = uiPage;
                } else if (uiPage == 0) {
                    // The page has not changed and it is 0, for example while both fields are
                    // still 0 at startup. The main layout is reapplied with every other page
                    // hidden, which also hides eqFragment, visible since onCreate. Repeating any
                    // other page does nothing here.
                    transaction.show(mainFragment);
                    transaction.hide(eqFragment);
                    transaction.hide(volumeFragment);
                    transaction.hide(radioFragment);
                    transaction.hide(usbFragment);
                    transaction.hide(settingsFragment);
                    transaction.hide(radioSettingsFragment);
                    transaction.hide(auxFragment);
                    transaction.hide(btFragment);
                    transaction.hide(rgbFragment);
                    transaction.hide(swcFragment);
                    transaction.hide(dabFragment);
                    transaction.hide(audioSettingsFragment);
                    transaction.hide(eqVerticalFragment);
                    transaction.commit();
                }
                if (uiPage == 0) {
                    titleBar.setBackVisible(false);
                } else {
                    titleBar.setBackVisible(true);
                }
            }
        }, delayMs);
    }

    /**
     * Opens an audio sub-screen the unit reported on 0xA4: it selects menu entry 10, opens page 16
     * and sets its mode. setMode runs before the posted switch does, so the fragment already has
     * the mode when shown. The modes 1, 4 and 5 are the positions onSourceChanged sends commands
     * for.
     */
    private void enterAudioMode(int modeIndex) {
        if (SystemState.getInstance().getHwCode() == 0xA4) {
            mainFragment.selectEntry(10);
            uiPage = 16;
            requestPageSwitch();
            audioSettingsFragment.setMode(modeIndex);
        }
    }

    /**
     * Only clears the flag. The thread ends after its current sleep, at most about 200 ms later,
     * and nothing waits for it.
     */
    private void stopTimerThread() {
        Logger.log(TAG, "timerReadThreadStop");
        timerRunning = false;
    }

    /**
     * Keeps the connected field, title-bar icon and main grid in step. Disconnecting also sends
     * the UI to page 0, so every path through here with false lands on the main menu.
     */
    private void setConnected(boolean isConnected) {
        connected = isConnected;
        if (isConnected) {
            titleBar.setConnected(true);
            mainFragment.setGridVisible(true);
        } else {
            titleBar.setConnected(false);
            mainFragment.setGridVisible(false);
            uiPage = 0;
            requestPageSwitch();
        }
    }

    private void dismissDeviceDialog() {
        if (deviceDialog != null) {
            deviceDialog.dismiss();
            deviceDialog = null;
        }
    }

    /**
     * Builds the picker once and adds it through a transaction that allows state loss, so it can
     * be shown from service callbacks at any point.
     */
    private void showDeviceDialog() {
        if (deviceDialog == null) {
            deviceDialog = new BtDeviceDialog(this);
            deviceDialog.setListener(deviceDialogListener);
        }
        // isAdded keeps a second scan-over or button press from adding the same fragment twice
        // while it is open.
        if (!deviceDialog.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(deviceDialog, "dialog_style");
            transaction.commitAllowingStateLoss();
        }
        // Location state is only given to the dialog on API 23+, because gpsStatusMonitor is
        // created only on those versions.
        if (Build.VERSION.SDK_INT >= 23) {
            deviceDialog.setLocationEnabled(gpsStatusMonitor.isLocationEnabled(this));
        }
    }

    /**
     * Called from onDestroy. It cancels every pending tick and delayed runnable on uiHandler, ends
     * the tick loop, stops the GPS monitor when it was created (API 23+), and unbinds the service.
     */
    private void releaseResources() {
        Logger.log(TAG, "onDestroy");
        uiHandler.removeCallbacksAndMessages(null);
        stopTimerThread();
        if (gpsStatusMonitor != null) {
            gpsStatusMonitor.stop();
        }
        btConnector.unbindBtService();
    }

    /**
     * Every result goes to handleBtResult, which acts only on request code 1; the return from
     * location settings (code 2) passes through untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        btConnector.handleBtResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void logPause() {
        Logger.log(TAG, "onPause");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returning to portrait rebuilds the main entries after 600 ms, giving the layout time to
        // settle.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.log(TAG, "APP横屏处理");
            // In landscape only the eq page 3 needs work: it is redrawn 200 ms after the rotation.
            if (uiPage == 3) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eqFragment.refreshAll();
                    }
                }, 200L);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.log(TAG, "APP竖屏处理");
            mainFragment.clearEntries();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupPageLayout();
                }
            }, 600L);
        }
    }

    /**
     * Clears inBackground so progress dialogs can show again, and redraws the eq page 100 ms later
     * if it is the current page.
     */
    private void handleResume() {
        Logger.log(TAG, "onResume");
        inBackground = false;
        if (uiPage == 3) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    eqFragment.refreshAll();
                }
            }, 100L);
        }
    }

    /**
     * Creates each fragment and wires its listener, then adds all fifteen in one transaction. Only
     * the title bar, main page and eqFragment stay visible; eqFragment is hidden by the first page
     * switch. It then binds the service, creates the GPS monitor on API 23+, and installs the
     * frame listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Logger.log(TAG, "onCreate");
        // Forces portrait at start when landscape was requested; only page 3 asks for landscape
        // afterwards.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            Logger.log(TAG, "APP横屏!");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        titleBar = new TitleBarFragment();
        titleBar.setListener(titleBarListener);
        mainFragment = new MainFragment();
        mainFragment.setListener(mainListener);
        eqFragment = new EqFragment();
        eqFragment.setNavigator(eqNavigator);
        volumeFragment = new VolumeFragment();
        radioFragment = new RadioFragment();
        radioFragment.setListener(radioListener);
        usbFragment = new UsbFragment();
        usbFragment.setSoundController(usbSoundListener);
        settingsFragment = new SettingsFragment();
        radioSettingsFragment = new RadioSettingsFragment();
        auxFragment = new AuxEntryFragment();
        btFragment = new BluetoothPlayerFragment();
        btFragment.setSoundListener(btListener);
        swcFragment = new SwitchSettingFragment();
        dabFragment = new DabFragment();
        rgbFragment = new RgbFragment();
        audioSettingsFragment = new AudioSettingFragment();
        audioSettingsFragment.setListener(audioListener);
        eqVerticalFragment = new EqualizerFragment();
        eqVerticalFragment.setChartListener(chartListener);
        // Each page gets its own container and is added once. Afterwards pages are only shown and
        // hidden, never replaced, so their views stay alive across switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_titlebar, titleBar);
        transaction.add(R.id.layout_main, mainFragment);
        transaction.add(R.id.layout_eq, eqFragment);
        transaction.add(R.id.layout_vol_all, volumeFragment);
        transaction.hide(volumeFragment);
        transaction.add(R.id.layout_radio, radioFragment);
        transaction.hide(radioFragment);
        transaction.add(R.id.layout_usb, usbFragment);
        transaction.hide(usbFragment);
        transaction.add(R.id.layout_settings, settingsFragment);
        transaction.hide(settingsFragment);
        transaction.add(R.id.layout_radio_settings, radioSettingsFragment);
        transaction.hide(radioSettingsFragment);
        transaction.add(R.id.layout_aux, auxFragment);
        transaction.hide(auxFragment);
        transaction.add(R.id.layout_bt, btFragment);
        transaction.hide(btFragment);
        transaction.add(R.id.layout_rgb, rgbFragment);
        transaction.hide(rgbFragment);
        transaction.add(R.id.layout_swi, swcFragment);
        transaction.hide(swcFragment);
        transaction.add(R.id.layout_dab, dabFragment);
        transaction.hide(dabFragment);
        transaction.add(R.id.layout_audio_setting, audioSettingsFragment);
        transaction.hide(audioSettingsFragment);
        transaction.add(R.id.layout_eq_vertical, eqVerticalFragment);
        transaction.hide(eqVerticalFragment);
        transaction.commit();
        statusNotifier = new ToastHelper(this);
        btConnector = new BtConnector(this);
        // Binding completes asynchronously; btService stays null until onServiceConnected runs.
        btConnector.bindBtService();
        if (Build.VERSION.SDK_INT >= 23) {
            gpsStatusMonitor = new GpsStatusMonitor(this, locationStateListener);
        }
        // Each frame is handed to dataReceived on the UI thread. runOnUiThread runs it at once if
        // already there and posts it otherwise.
        messageCenter.setPacketListener(new FrameListener() {
            @Override
            public void onFrame(final IndexTable.MsgType msgType, final int[] data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataReceived(msgType, data);
                    }
                });
            }
        });
        WindowUtil.apply(this);
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handled by page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        logPause();
        super.onPause();
    }

    /**
     * For request code 2560 each permission is logged with its grant result; other request codes
     * go only to super.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2560 && grantResults != null && permissions != null) {
            for (int index = 0; index < grantResults.length; index++) {
                Logger.log(TAG, String.format("permissions[%d]: ", index) + permissions[index] +
                        String.format(" grantResults: %d", grantResults[index]));
                if (permissions[index].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    int i = grantResults[index];
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logStart();
    }

    private void logStart() {
        Logger.log(TAG, "onStart");
    }

    private void logStop() {
        Logger.log(TAG, "onStop");
        inBackground = true;
    }

    @Override
    protected void onStop() {
        logStop();
        super.onStop();
    }

    private void startTimer() {
        startTimerThread();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Does nothing while the activity is stopped. Otherwise it reuses the one loading dialog, adds
     * it only if not already added, then sets the label and clears its progress, so a second call
     * just changes the text.
     */
    private void showProgressDialog(String label) {
        if (!inBackground) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isAdded()) {
                progressDialog.show(getSupportFragmentManager(), "dialog_style");
            }
            progressDialog.setTip(label);
            progressDialog.clearProgress();
        }
    }

    /**
     * Applies a mode or screen id reported by the unit. MSG_SYS_IDLE returns to page 0 and
     * disconnects a second later; every other id clears busy. Source ids select their menu entry,
     * set the mode text, open their page and record it in sourcePage. MSG_SYS_UI_* ids, acted on
     * only for 0xA4, open their page without changing sourcePage. MSG_APP_ACC_1 disconnects at
     * once.
     */
    public void switchMode(MsgId msgId) {
        Logger.log(TAG, "MainActivity->switchMode->line577 order :" + msgId);
        if (msgId == MSG_SYS_IDLE) {
            uiPage = 0;
            requestPageSwitch();
            // With the 1000 ms delay, the disconnect runs after the posted switch to page 0.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btService.stopService();
                    statusNotifier.showMessage(getResources()
                            .getString(R.string.dev_disconnected));
                    setConnected(false);
                    dismissProgressDialog();
                }
            }, 1000L);
        } else {
            busy = false;
        }

        // MSG_SYS_IDLE also reaches this switch but matches no case, so only the block above
        // applies to it.
        switch (msgId) {
            case MSG_SYS_USB:
            case MSG_SYS_SD:
            // USB, SD and disc share page 8 and differ only in menu entry (2, 3, 5) and mode text.
            case MSG_SYS_DISC: {
                switch (msgId) {
                    case MSG_SYS_USB:
                        mainFragment.selectEntry(2);
                        titleBar.setModeText(getResources().getString(R.string.main_entry_usb));
                        break;
                    case MSG_SYS_SD:
                        mainFragment.selectEntry(3);
                        titleBar.setModeText(getResources().getString(R.string.main_entry_sd));
                        break;
                    case MSG_SYS_DISC:
                        mainFragment.selectEntry(5);
                        titleBar.setModeText(getResources().getString(R.string.main_entry_disc));
                        break;
                }
                uiPage = 8;
                sourcePage = 8;
                requestPageSwitch();
                break;
            }
            case MSG_SYS_RADIO: {
                mainFragment.selectEntry(0);
                uiPage = 7;
                requestPageSwitch();
                titleBar.setModeText(getResources().getString(R.string.main_entry_radio));
                sourcePage = 7;
                break;
            }
            // Aux-like sources share page 11 and differ only in auxMode, which
            // AuxEntryFragment.showEntry shows, also on a page that is already open.
            case MSG_SYS_OPT:
            case MSG_SYS_COX:
            case MSG_SYS_ANDROID_HIGH:
            case MSG_SYS_AUX_IN: {
                mainFragment.selectEntry(4);
                switch (msgId) {
                    case MSG_SYS_OPT:
                        auxMode = 1;
                        break;
                    case MSG_SYS_COX:
                        auxMode = 2;
                        break;
                    case MSG_SYS_ANDROID_HIGH:
                        auxMode = 3;
                        break;
                    default:
                        auxMode = 0;
                }
                uiPage = 11;
                auxFragment.showEntry(auxMode);
                requestPageSwitch();
                switch (msgId) {
                    case MSG_SYS_OPT:
                        titleBar.setModeText(getResources().getString(R.string.main_entry_opt));
                        break;
                    case MSG_SYS_COX:
                        titleBar.setModeText(getResources().getString(R.string.main_entry_cox));
                        break;
                    case MSG_SYS_ANDROID_HIGH:
                        titleBar.setModeText(getResources().getString(R.string.main_entry_high));
                        break;
                    default:
                        titleBar.setModeText(getResources().getString(R.string.main_entry_aux));
                        break;
                }
                sourcePage = 11;
                break;
            }
            case MSG_SYS_BT: {
                mainFragment.selectEntry(1);
                uiPage = 12;
                requestPageSwitch();
                titleBar.setModeText(getResources().getString(R.string.main_entry_bt));
                sourcePage = 12;
                break;
            }
            case MSG_SYS_DAB: {
                mainFragment.selectEntry(6);
                uiPage = 15;
                requestPageSwitch();
                titleBar.setModeText(getResources().getString(R.string.main_entry_dab));
                sourcePage = 15;
                break;
            }
            case MSG_SYS_RGB: {
                mainFragment.selectEntry(7);
                uiPage = 13;
                break;
            }
            case MSG_SYS_UI_RGB: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    mainFragment.selectEntry(7);
                    uiPage = 13;
                    requestPageSwitch();
                }
                break;
            }
            case MSG_SYS_UI_SETTING: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    mainFragment.selectEntry(11);
                    uiPage = 9;
                    requestPageSwitch();
                }
                break;
            }
            case MSG_SYS_UI_SWC: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    mainFragment.selectEntry(9);
                    uiPage = 14;
                    requestPageSwitch();
                }
                break;
            }
            // Both ids open the landscape eq page 3 with menu entry 10 selected.
            case MSG_SYS_UI_PRESET:
            case MSG_SYS_UI_EQ: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    mainFragment.selectEntry(10);
                    uiPage = 3;
                    requestPageSwitch();
                }
                break;
            }
            case MSG_SYS_UI_POSITION: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    enterAudioMode(1);
                }
                break;
            }
            case MSG_SYS_UI_XOVER: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    enterAudioMode(4);
                }
                break;
            }
            case MSG_SYS_UI_AUDIO: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    enterAudioMode(5);
                }
                break;
            }
            case MSG_SYS_UI_MAIN: {
                if (SystemState.getInstance().getHwCode() == 0xA4) {
                    uiPage = 0;
                    requestPageSwitch();
                }
                break;
            }
            // Disconnects immediately, unlike MSG_SYS_IDLE, which waits one second.
            case MSG_APP_ACC_1: {
                btService.stopService();
                statusNotifier.showMessage(getResources().getString(R.string.dev_disconnected));
                setConnected(false);
                dismissProgressDialog();
            }
        }

    }

    /**
     * Sets which main-menu entries are visible from the hardware code, then relays them out.
     * Entries 5, 6, 7 and 11 start hidden. 0xA5 also hides 0 and 3 and shows 12–14. Other codes
     * show 0, hide 12–14 and set 3, 7 and 9 by code group. An entry not touched for a code keeps
     * its earlier visibility.
     */
    public void setupPageLayout() {
        mainFragment.setEntryVisible(5, false);
        mainFragment.setEntryVisible(6, false);
        mainFragment.setEntryVisible(11, false);
        mainFragment.setEntryVisible(7, false);

        if (SystemState.getInstance().getHwCode() == 0xA5) {
            mainFragment.setEntryVisible(3, false);
            mainFragment.setEntryVisible(7, false);
            mainFragment.setEntryVisible(0, false);
            mainFragment.setEntryVisible(11, false);
            mainFragment.setEntryVisible(12, true);
            mainFragment.setEntryVisible(13, true);
            mainFragment.setEntryVisible(14, true);

        } else {
            mainFragment.setEntryVisible(0, true);
            mainFragment.setEntryVisible(12, false);
            mainFragment.setEntryVisible(13, false);
            mainFragment.setEntryVisible(14, false);
            switch (SystemState.getInstance().getHwCode()) {
                case 1:
                case 161:
                case 162:
                case 163: {
                    mainFragment.setEntryVisible(3, true);
                    mainFragment.setEntryVisible(7, true);
                    mainFragment.setEntryVisible(9, false);
                    break;
                }
                case 2:
                case 8:
                case 160:
                case 164: {
                    mainFragment.setEntryVisible(3, true);
                    mainFragment.setEntryVisible(7, true);
                    mainFragment.setEntryVisible(9, true);
                    break;
                }
                case 4: {
                    mainFragment.setEntryVisible(3, false);
                    mainFragment.setEntryVisible(7, false);
                    mainFragment.setEntryVisible(9, false);
                    break;
                }
                case 12: {
                    mainFragment.setEntryVisible(7, false);
                    mainFragment.setEntryVisible(9, false);
                    break;
                }
                // Codes 176–184 set entry 4 from isSystemInitialized and entry 3 from deviceCount,
                // and entry 7 stays hidden from the first lines. Example: code 179 with
                // deviceCount 0 hides entries 3 and 9.
                case 176:
                case 177:
                case 178:
                case 179:
                case 180:
                case 181:
                case 182:
                case 183:
                case 184: {
                    if (SystemState.getInstance().isSystemInitialized()) {
                        mainFragment.setEntryVisible(4, true);
                    } else {
                        mainFragment.setEntryVisible(4, false);
                    }
                    if (SystemState.getInstance().deviceCount == 0) {
                        mainFragment.setEntryVisible(3, false);
                    } else {
                        mainFragment.setEntryVisible(3, true);
                    }
                    if (SystemState.getInstance().getHwCode() == 176
                            || SystemState.getInstance().getHwCode() == 179
                            || SystemState.getInstance().getHwCode() == 182) {
                        mainFragment.setEntryVisible(9, false);
                    } else {
                        mainFragment.setEntryVisible(9, true);
                    }
                    break;
                }
                // Codes with no case keep only the first four hides and the settings for 0 and
                // 12–14, then relay out through this early return.
                default:
                    mainFragment.relayoutEntries();
                    return;
            }
        }
        mainFragment.relayoutEntries();
    }

    /**
     * 消息反馈
     */
    public void dataReceived(IndexTable.MsgType msgType, int[] data) {
        // Decodes one frame and routes it by message type and first payload byte. The type decoded
        // from data[2] must equal msgType, or the frame is dropped. data[3] is the payload length
        // and the payload starts at data[4]. DISPLAY frames end a connect attempt, and ORDER
        // frames in the system range go to switchMode. ORDER and SWC frames then refresh whichever
        // fragment shows that data.
        if (IndexTable.MsgType.fromCode(data[2] & 0xFF) != msgType) {
            Logger.log(TAG, "##################### dataRecv keyword != keyword_1 #############################");
            return;
        }

        // After & 0xFF the length is at most 255, so 256 slots always fit. Slots past the length
        // stay 0, so payload[1] and payload[2] read 0 for short payloads.
        int[] payload = new int[256];
        int length = data[3] & 0xFF;
        for (int index = 0; index < length; index++) {
            payload[index] = data[index + 4] & 0xFF;
        }
        int primary = payload[0];
        // A MSG_APP_VER reply, of any type, refreshes the eq setup and sends a time-sync command;
        // handling then continues below.
        if (primary == MSG_APP_VER.getCode()) {
            eqFragment.refreshSetup();
            messageCenter.sendPacket(PacketBuilder.buildTimeSyncCommand());
        }

        // A DISPLAY frame completes the connect attempt. For hardware codes 176–184 it clears the
        // pending state, marks connected and rebuilds the menu. Any other code stops the service
        // and disconnects. The loading dialog closes in both cases.
        if (msgType == IndexTable.MsgType.DISPLAY) {
            switch (SystemState.getInstance().getHwCode()) {
                case 176:
                case 177:
                case 178:
                case 179:
                case 180:
                case 181:
                case 182:
                case 183:
                case 184:
                    retryCount = 0;
                    connecting = false;
                    statusNotifier.showMessage(getResources().getString(R.string.dev_connect_ok));
                    setConnected(true);
                    setupPageLayout();
                    mainFragment.refreshEntries();
                    break;
                default:
                    btService.stopService();
                    statusNotifier.showMessage(getResources().getString(R.string.dev_disconnected));
                    setConnected(false);
                    break;
            }
            dismissProgressDialog();
        } else if (primary >= MSG_SYS_IDLE.getCode() && primary <= MSG_SYS_OPT.getCode() &&
                primary != MSG_SYS_RGB.getCode() && msgType == IndexTable.MsgType.ORDER) {
            // The range test is by numeric code, so every ORDER id whose code lies between
            // MSG_SYS_IDLE and MSG_SYS_OPT, except MSG_SYS_RGB, is passed to switchMode.
            switchMode(MsgId.fromCode(payload[0]));
        } else if (primary == MSG_APP_ACC_1.getCode()) {
            // MSG_APP_ACC_1 goes to switchMode for any message type, not only ORDER.
            switchMode(MsgId.fromCode(payload[0]));
        }


        // A second routing pass for ORDER frames, separate from the one above, so a mode-change
        // frame also reaches this chain. secondary and third are payload bytes 1 and 2, used by
        // the DSP, setting, crossover-dB and eq-channel branches.
        if (msgType == IndexTable.MsgType.ORDER) {
            primary = payload[0];
            int secondary = payload[1];
            int third = payload[2];
            // Radio ids form one code range, and all of them only redraw the radio page.
            if (primary >= MSG_RADIO_M1.getCode() && primary <= MSG_RCSP_RADIO_TP.getCode()) {
                Logger.log(TAG, "Radio v1: " + primary);
                radioFragment.updateView();
            } else if (primary != MSG_SYS_RGB.getCode() &&
                    primary != MSG_SETTING_ONE_LED.getCode()) {
                // Preset eq ids, the EQ_OFF..EQ_USER range plus four named presets, redraw both eq
                // pages and the effect state.
                if (primary >= MSG_SETTING_EQ_OFF.getCode() &&
                        primary <= MSG_SETTING_EQ_USER.getCode()
                        || primary == MSG_SETTING_EQ_BASS.getCode() ||
                        primary == MSG_SETTING_EQ_COUNTRY.getCode() ||
                        primary == MSG_SETTING_EQ_CONCERT.getCode() ||
                        primary == MSG_SETTING_EQ_STADIUM.getCode()) {
                    eqFragment.refreshAll();
                    audioSettingsFragment.refreshEfxState();
                    eqVerticalFragment.refreshBands();
                } else {
                    // 音乐信息
                    if (primary >= MSG_MUSIC_0.getCode() &&
                            primary <= MSG_MUSIC_ID3_ALBUM.getCode() ||
                            primary >= MSG_MUSIC_ID3_FILE_NAME_JL.getCode() &&
                                    primary <= MSG_MUSIC_ID3_ALBUM_JL.getCode()) {
                        // Music info goes to the Bluetooth page only when the current source is
                        // 12. Every other source, including sourcePage 0 before any source is
                        // reported, sends it to the USB page.
                        if (sourcePage == 12) {
                            btFragment.onPlaybackMessage(msgType,
                                    MsgId.fromCode(payload[0]));
                        } else {
                            usbFragment.onMessageReceived(msgType,
                                    MsgId.fromCode(payload[0]));
                        }
                    } else if (primary >= MSG_DAB_BAND.getCode() &&
                            primary <= IndexTable.MsgId.MSG_DAB_CURR_ID.getCode()) {
                        dabFragment.refreshStatus();
                    } else {
                        // 音效
                        if (primary == MSG_APP_DSP.getCode()) {
                            // DSP frames are split by payload byte 1 into groups that refresh the
                            // general, effect or crossover parts of audio settings. Every group
                            // returns, and so does any sub-code not listed.
                            switch (secondary) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 25: {
                                    audioSettingsFragment.applyVolume(0);
                                    audioSettingsFragment.refreshGeneral();
                                    // Only sub-code 12 also carries a value, payload byte 2, which
                                    // is written to the general control.
                                    if (secondary == 12) {
                                        audioSettingsFragment.setGeneralValue(third);
                                    }
                                    return;
                                }
                                case 0:
                                case 4:
                                case 5:
                                case 9:
                                case 10:
                                case 26:
                                case 28: {
                                    audioSettingsFragment.refreshEfx();
                                    if (secondary == 9 || secondary == 28) {
                                        audioSettingsFragment.refreshXover();
                                    }
                                    return;
                                }
                                case 6:
                                case 7:
                                case 8:
                                case 15:
                                case 18:
                                case 19:
                                case 20:
                                case 29:
                                case 30:
                                    audioSettingsFragment.refreshXover();
                                    return;
                                // Sub-code 16 also refreshes the volume page, and the crossover
                                // only on hardware codes 161 and 163.
                                case 16: {
                                    volumeFragment.refreshVolume();
                                    if (SystemState.getInstance().getHwCode() == 161 ||
                                            SystemState.getInstance().getHwCode() == 163) {
                                        audioSettingsFragment.refreshXover();
                                    }
                                    audioSettingsFragment.refreshEfx();
                                    return;
                                }
                                default:
                                    return;
                            }
                        } else {
                            // 设置
                            if (primary == MSG_APP_SETTING.getCode()) {
                                // Setting sub-codes 0–6 go to radio settings, 14 and 16–19 to
                                // audio effects, and 7–9, 12 and 13 to the settings page. Others,
                                // such as 10, 11 or 15, break out with no refresh.
                                switch (secondary) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6: {
                                        radioSettingsFragment.refreshControls();
                                        return;
                                    }
                                    case 14:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19: {
                                        audioSettingsFragment.refreshEfx();
                                        return;
                                    }
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 12:
                                    case 13: {
                                        settingsFragment.refreshSettings();
                                        return;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                if (primary == MSG_APP_XOVER.getCode()) {
                                    audioSettingsFragment.refreshXover1();
                                } else {
                                    if (primary == MSG_APP_XOVER_DB.getCode()) {
                                        // The dB value is payload byte 1, passed on unchanged.
                                        audioSettingsFragment.setXoverDbValue(secondary);
                                    } else {
                                        if (primary == MSG_APP_TABLET.getCode()) {
                                            if (SystemState.getInstance().getHwCode() == 0xA4) {
                                                settingsFragment.refreshSettings();
                                            }
                                        } else {
                                            // Balance and fade changes redraw the general panel
                                            // with applyVolume(1), while DSP sub-codes 11–14 and
                                            // 25 use applyVolume(0).
                                            if (primary == IndexTable.MsgId.MSG_SETTING_BAL.getCode() || primary == MSG_SETTING_FAD.getCode()) {
                                                audioSettingsFragment.applyVolume(1);
                                                audioSettingsFragment.refreshGeneral();
                                            } else {
                                                if (primary == MSG_SETTING_VOL.getCode() || primary == MSG_SETTING_TRE.getCode() || primary == MSG_SETTING_MID.getCode() || primary == MSG_SETTING_BASS.getCode()) {
                                                    volumeFragment.refreshVolume();
                                                    audioSettingsFragment.refreshEfx();
                                                } else {
                                                    // The eq channel is payload byte 1. For hardware
                                                    // codes 161 and 163 it is mapped through
                                                    // IndexTable.indexOf first; for other codes it is
                                                    // used directly.
                                                    if (primary == MSG_APP_EQ_USER_40.getCode()) {
                                                        Logger.log(TAG, "MSG_APP_EQ_USER_40 CH: " + secondary);
                                                        if (SystemState.getInstance().getHwCode() == 161 || SystemState.getInstance().getHwCode() == 163) {
                                                            eqFragment.setChannel(IndexTable.indexOf(secondary));
                                                        } else {
                                                            eqFragment.setChannel(secondary);
                                                        }
                                                        eqFragment.refreshAll();
                                                        eqVerticalFragment.refreshBands();
                                                        return;
                                                    }

                                                    // 蓝牙连接变更
                                                    if (primary == MSG_RCSP_BT_CONNECT.getCode()) {
                                                        Logger.log(TAG, "MSG_RCSP_BT_CONNECT: btFragment.updateUi");
                                                        btFragment.updateBtStatus();
                                                        return;
                                                    }
                                                    if (primary == MSG_APP_BT_PIN_CODE.getCode()) {
                                                        settingsFragment.refreshSettings();
                                                        return;
                                                    }
                                                    // Only the five colour/light setting ids reach
                                                    // rgbFragment; any other ORDER id left over returns
                                                    // with no effect.
                                                    if (primary != MSG_SETTING_COLOR_ITEM.getCode()
                                                            && primary != MSG_SETTING_LIGHT_ITEM.getCode()
                                                            && primary != MSG_SETTING_LIGHT_MODE.getCode()
                                                            && primary != MSG_SETTING_COLOR_ITEM_ZONE4.getCode()
                                                            && primary != MSG_SETTING_COLOR_CUSTOM_ZONE4.getCode()) {
                                                        return;
                                                    }
                                                    rgbFragment.refreshUi();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached only for MSG_SYS_RGB and MSG_SETTING_ONE_LED, which skip the rest of the
                // chain.
                rgbFragment.refreshUi();
            }
        } else if (msgType == IndexTable.MsgType.SWC) {
            // SWC frames are routed by payload byte 0 to the matching swcFragment callback (1 to
            // 4); other values are ignored.
            primary = payload[0];
            switch (primary) {
                case 1:
                    swcFragment.onDownloadDone();
                    return;
                case 2:
                    // the key the unit read, which onKeyRead compares with the key asked for
                    SystemState.getInstance().readKeyCode = payload[1];
                    swcFragment.onKeyRead();
                    return;
                case 3:
                    swcFragment.onDeleteDone();
                    return;
                case 4:
                    swcFragment.updateModeUi();
                    return;
            }
        }
    }
}
