/*
 * Builds the device settings screen. Each stepper row stores its chosen index in the shared
 * SystemState and sends a settings or tablet command packet for it. refreshSettings works in the
 * other direction: it reads SystemState to decide which rows are visible for the connected
 * hardware code, then fills in their values, the stored PIN, the firmware version and the reset
 * button. The two reset buttons go through a confirmation dialog, and only its confirm callback
 * sends the reset packet. bindViews, run from onCreateView, must come before refreshSettings,
 * because that method dereferences every bound view.
 */
package app.ui.general;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.dialog.MessageDialog;
import app.dialog.ConfirmListener;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsFragment extends Fragment {

    /**
     * The *Layout fields are the row containers whose visibility refreshSettings switches; the
     * *Setting fields are the stepper controls inside those rows.
     */
    private Button tabletFactoryResetButton;
    private Button factoryResetButton;
    private RelativeLayout demoModeLayout;
    private RelativeLayout clockFormatLayout;
    private RelativeLayout dateFormatLayout;
    private RelativeLayout animationLayout;
    private RelativeLayout tabletOutputLayout;
    private RelativeLayout tabletParkingLayout;
    private RelativeLayout tabletLanguageLayout;
    private LinearLayout tabletFactoryResetLayout;

    private StepBtnLinerLayout languageSetting;
    private StepBtnLinerLayout clockFormatSetting;
    private StepBtnLinerLayout clockSettingsSetting;
    private StepBtnLinerLayout dateFormatSetting;
    private StepBtnLinerLayout dateSettingsSetting;
    private StepBtnLinerLayout animationSetting;
    private StepBtnLinerLayout demoModeSetting;
    private StepBtnLinerLayout tabletOutputSetting;
    private StepBtnLinerLayout tabletParkingSetting;
    private StepBtnLinerLayout tabletLanguageSetting;

    private Button pinUpdateButton;
    private EditText pinEdit;
    DataDecoder deviceLink = DataDecoder.getInstance();
    /**
     * Buttons are matched by object identity against the views bound in bindViews, not by id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tabletFactoryResetButton) {
                    // The request code chooses the packet the dialog callback sends: 0 is the
                    // tablet factory reset and 1 is the system reset. Both buttons show the same
                    // message.
                    showResetDialog(0, getResources().getString(R.string.reset_factory));
                } else if (v == factoryResetButton) {
                    showResetDialog(1, getResources().getString(R.string.reset_factory));
                } else if (v == pinUpdateButton) {
                    String pinCode = pinEdit.getText().toString();
                    // Length is the only check here. Any other length does nothing. A
                    // four-character non-digit entry such as "12ab" is stored and sent, but
                    // refreshSettings will not show it back.
                    if (pinCode.length() == 4) {
                        try {
                            // US-ASCII is a charset every Java platform must support. If the
                            // exception were thrown anyway, btPinCode would keep its old bytes,
                            // and the next line would send those.
                            SystemState.getInstance().btPinCode = pinCode.getBytes("US-ASCII");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        DataDecoder.getInstance().sendPacket(PacketBuilder.buildBtPinCodeCommand(SystemState.getInstance().btPinCode));
                    }
                }
            }
    };

    /**
     * btnID is the index chosen on the stepper. Most cases first store it in SystemState and then
     * send that stored value, so the shared state and the packet always agree.
     */
    StepBtnLinerLayout.OnValueChangeListener valueChangeListener = new StepBtnLinerLayout.OnValueChangeListener() {
            @Override
            public void onValueChanged(int btnID, String selectedItem, String allItems[], StepBtnLinerLayout target) {
                switch (target.getId()) {
                    case R.id.sbll_language:
                        SystemState.getInstance().language = btnID;
                        sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_LANGUAGE.getCode(), SystemState.getInstance().language));
                        break;
                    case R.id.sbll_clock_format:
                        SystemState.getInstance().clockFormat = btnID;
                        sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_CLOCK_FORMAT.getCode(), SystemState.getInstance().clockFormat));
                        break;
                    // The clock and date cases ignore btnID. They only open a picker and rewrite
                    // the row label, and they store or send nothing.
                    case R.id.sbll_clock_settings:
                        Calendar currTime = Calendar.getInstance();
                        // Uses the activity captured in bindViews as context. The picker is in
                        // 24-hour mode and starts at the current hour and minute.
                        TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // Example: hour 9, minute 5 gives "09:05".
                                String time24Format = String.format("%02d:%02d", selectedHour, selectedMinute);
                                clockSettingsSetting.setItemNames(new String[]{time24Format});
                            }
                        }, currTime.get(Calendar.HOUR_OF_DAY), currTime.get(Calendar.MINUTE), true);
                        mTimePicker.show();
                        break;
                    case R.id.sbll_date_format:
                        SystemState.getInstance().dateFormat = btnID;
                        sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_DATE_FORMAT.getCode(), SystemState.getInstance().dateFormat));
                        break;
                    case R.id.sbll_date_settings:
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog mDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                Calendar selectedDate = Calendar.getInstance();
                                // The picker's month is zero-based, like Calendar's, so month 0
                                // prints as 01 in the dd/MM/yyyy label.
                                selectedDate.set(year, month, dayOfMonth);
                                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                String strDate = formatter.format(selectedDate.getTime());
                                dateSettingsSetting.setItemNames(new String[]{strDate});
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                        mDatePicker.show();
                        break;
                    case R.id.sbll_animation:
                        SystemState.getInstance().animationTime = btnID;
                        sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_ANIMATION_TIME.getCode(), SystemState.getInstance().animationTime));
                        break;
                    case R.id.sbll_demo_mode:
                        SystemState.getInstance().demoMode = btnID;
                        sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_DEMO_ON_OFF.getCode(), SystemState.getInstance().demoMode));
                        break;
                    case R.id.sbll_tablet_output:
                        SystemState.getInstance().tabletOutput = btnID;
                        // The three tablet rows use buildTabletCommand with SystemMsg codes; the
                        // other rows use buildAppSettingCommand with SettingMsg codes.
                        sendMessage(PacketBuilder.buildTabletCommand(IndexTable.SystemMsg.MSG_OUTPUT.getCode(), SystemState.getInstance().tabletOutput));
                        break;
                    case R.id.sbll_tablet_parking:
                        SystemState.getInstance().tabletParking = btnID;
                        sendMessage(PacketBuilder.buildTabletCommand(IndexTable.SystemMsg.MSG_PARKING.getCode(), SystemState.getInstance().tabletParking));
                        break;
                    case R.id.sbll_tablet_language:
                        SystemState.getInstance().tabletLanguage = btnID;
                        sendMessage(PacketBuilder.buildTabletCommand(IndexTable.SystemMsg.MSG_LANGUAGE.getCode(), SystemState.getInstance().tabletLanguage));
                        break;
                }
            }

            @Override
            public void onValueClick(StepBtnLinerLayout target) {
            }
    };
    private TextView firmwareVersionText;
    /**
     * Set in bindViews and used as the context for the time and date pickers.
     */
    private Activity activity;
    /**
     * Created on demand by showResetDialog and cleared by dismissResetDialog.
     */
    private MessageDialog messageDialog;
    /**
     * The dialog is dismissed whether or not the user confirmed; a packet is sent only on confirm.
     * Id 0 sends the tablet factory reset with value 1, and id 1 sends the system reset with value
     * 0.
     */
    ConfirmListener dialogListener = new ConfirmListener() {
            @Override
            public void onConfirm(int id, boolean isOk) {
                dismissResetDialog();
                if (isOk == true) {
                    switch (id) {
                        case 0:
                            sendMessage(PacketBuilder.buildTabletCommand(IndexTable.SystemMsg.MSG_FACTORY_RESET.getCode(), 1));
                            break;
                        case 1:
                            sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_SYSTEM_RESET.getCode(), 0));
                            break;
                    }
                }
            }
    };

    public SettingsFragment() {
    }

    /**
     * Reuses the existing dialog and shows it only if it is not already added. The request code
     * and message are set on every call, so a second click while the dialog is open replaces the
     * pending request.
     */
    private void showResetDialog(int requestCode, String message) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog();
            messageDialog.setCallback(dialogListener);
            messageDialog.setCancelable(false);
        }
        if (!messageDialog.isAdded()) {
            messageDialog.show(getParentFragmentManager(), "message_dialog");
        }
        messageDialog.setRequestCode(requestCode);
        messageDialog.setMessage(message);
    }

    private void dismissResetDialog() {
        if (messageDialog != null) {
            // Dropping the reference makes the next showResetDialog build a fresh dialog with the
            // callback and non-cancelable setting.
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    public void refreshSettings() {
        // the visible setting rows depend on the connected hardware
        switch (SystemState.getInstance().getHwCode()) {
            // These hardware codes show only the clock format row among the app rows, and no
            // tablet rows.
            case 0x0004:
            case 0x000c:
            case 0x00a2:
            case 0x00b3:
            case 0xb0:
            case 0x00b6:
                clockFormatLayout.setVisibility(View.VISIBLE);
                dateFormatLayout.setVisibility(View.GONE);
                animationLayout.setVisibility(View.GONE);
                demoModeLayout.setVisibility(View.GONE);

                tabletOutputLayout.setVisibility(View.GONE);
                tabletParkingLayout.setVisibility(View.GONE);
                tabletLanguageLayout.setVisibility(View.GONE);
                tabletFactoryResetLayout.setVisibility(View.GONE);
                break;
            // This hardware code shows only the tablet rows and the tablet factory reset.
            case 0x00a4:
                clockFormatLayout.setVisibility(View.GONE);
                dateFormatLayout.setVisibility(View.GONE);
                animationLayout.setVisibility(View.GONE);
                demoModeLayout.setVisibility(View.GONE);

                tabletOutputLayout.setVisibility(View.VISIBLE);
                tabletParkingLayout.setVisibility(View.VISIBLE);
                tabletLanguageLayout.setVisibility(View.VISIBLE);
                tabletFactoryResetLayout.setVisibility(View.VISIBLE);
                break;
            // Any other code shows all four app rows and hides the tablet rows.
            default:
                clockFormatLayout.setVisibility(View.VISIBLE);
                dateFormatLayout.setVisibility(View.VISIBLE);
                animationLayout.setVisibility(View.VISIBLE);
                demoModeLayout.setVisibility(View.VISIBLE);

                tabletOutputLayout.setVisibility(View.GONE);
                tabletParkingLayout.setVisibility(View.GONE);
                tabletLanguageLayout.setVisibility(View.GONE);
                tabletFactoryResetLayout.setVisibility(View.GONE);
                break;
        }

        // Runs after the first switch. These four codes fall into its default branch, which just
        // made demo mode visible, so this hides it again.
        switch (SystemState.getInstance().getHwCode()) {
            case 0x00b4:
            case 0x00b5:
            case 0x00b7:
            case 0x00b8:
                demoModeLayout.setVisibility(View.GONE);
                break;
        }

        // Every control gets its stored value, hidden rows included, so a row that later becomes
        // visible already shows the current state.
        languageSetting.setValue(SystemState.getInstance().language);
        clockFormatSetting.setValue(SystemState.getInstance().clockFormat);
        dateFormatSetting.setValue(SystemState.getInstance().dateFormat);
        animationSetting.setValue(SystemState.getInstance().animationTime);
        demoModeSetting.setValue(SystemState.getInstance().demoMode);
        tabletOutputSetting.setValue(SystemState.getInstance().tabletOutput);
        tabletParkingSetting.setValue(SystemState.getInstance().tabletParking);
        tabletLanguageSetting.setValue(SystemState.getInstance().tabletLanguage);

        // only show the stored PIN when it consists of four ASCII digits
        boolean isAllDigit = true;
        // Reads bytes 0 to 3, so btPinCode must hold at least four bytes. Bytes '1','2','3','4'
        // show as "1234"; any non-digit leaves the field text as it was.
        for (int i = 0; i < 4; ++i) {
            if ((SystemState.getInstance().btPinCode[i] < '0') || (SystemState.getInstance().btPinCode[i] > '9')) {
                isAllDigit = false;
            }
        }

        if (isAllDigit == true) {
            try {
                pinEdit.setText(new String(SystemState.getInstance().btPinCode, "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (SystemState.getInstance().firmwareVersionAvailable) {
            firmwareVersionText.setVisibility(View.VISIBLE);
            try {
                // The text is the localized label followed by the version bytes decoded as ASCII.
                firmwareVersionText.setText(getResources().getString(R.string.about_firmware_version) + new String(SystemState.getInstance().firmwareVersion, "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // INVISIBLE keeps the text's layout space, unlike GONE.
            firmwareVersionText.setVisibility(View.INVISIBLE);
        }

        if (SystemState.getInstance().factoryResetAvailable) {
            factoryResetButton.setVisibility(View.VISIBLE);
        } else {
            factoryResetButton.setVisibility(View.INVISIBLE);
        }
    }

    public void sendMessage(byte[] payload) {
        deviceLink.sendPacket(payload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(view);
        return view;
    }


    public void bindViews(View root) {
        // Stores the host activity for the picker dialogs. It is null if the fragment is not
        // attached.
        activity = getActivity();

        clockFormatLayout = root.findViewById(R.id.layout_sbll_clock_format);
        dateFormatLayout = root.findViewById(R.id.layout_sbll_date_format);
        animationLayout = root.findViewById(R.id.layout_sbll_animation);
        demoModeLayout = root.findViewById(R.id.layout_sbll_demo_mode);
        tabletOutputLayout = root.findViewById(R.id.layout_sbll_tablet_output);
        tabletParkingLayout = root.findViewById(R.id.layout_sbll_tablet_parking);
        tabletLanguageLayout = root.findViewById(R.id.layout_sbll_tablet_language);
        tabletFactoryResetLayout = root.findViewById(R.id.layout_tablet_factory_reset);

        tabletFactoryResetButton = root.findViewById(R.id.btn_tablet_factory_reset);
        tabletFactoryResetButton.setOnClickListener(clickListener);

        factoryResetButton = root.findViewById(R.id.btn_factory_reset);
        factoryResetButton.setOnClickListener(clickListener);

        languageSetting = root.findViewById(R.id.sbll_language);
        clockFormatSetting = root.findViewById(R.id.sbll_clock_format);
        clockSettingsSetting = root.findViewById(R.id.sbll_clock_settings);
        dateFormatSetting = root.findViewById(R.id.sbll_date_format);
        dateSettingsSetting = root.findViewById(R.id.sbll_date_settings);
        animationSetting = root.findViewById(R.id.sbll_animation);
        demoModeSetting = root.findViewById(R.id.sbll_demo_mode);
        tabletOutputSetting = root.findViewById(R.id.sbll_tablet_output);
        tabletParkingSetting = root.findViewById(R.id.sbll_tablet_parking);
        tabletLanguageSetting = root.findViewById(R.id.sbll_tablet_language);

        languageSetting.setOnValueChangeListener(valueChangeListener);
        clockFormatSetting.setOnValueChangeListener(valueChangeListener);
        clockSettingsSetting.setOnValueChangeListener(valueChangeListener);
        dateFormatSetting.setOnValueChangeListener(valueChangeListener);
        dateSettingsSetting.setOnValueChangeListener(valueChangeListener);
        animationSetting.setOnValueChangeListener(valueChangeListener);
        demoModeSetting.setOnValueChangeListener(valueChangeListener);
        tabletOutputSetting.setOnValueChangeListener(valueChangeListener);
        tabletParkingSetting.setOnValueChangeListener(valueChangeListener);
        tabletLanguageSetting.setOnValueChangeListener(valueChangeListener);

        pinEdit = root.findViewById(R.id.ed_bt_pin);
        // Clears the focus on the PIN field so the screen does not open with it focused.
        pinEdit.clearFocus();
        pinUpdateButton = root.findViewById(R.id.btn_bt_pin_update);
        pinUpdateButton.setOnClickListener(clickListener);

        firmwareVersionText = root.findViewById(R.id.tv_firmware_version);
    }

}
