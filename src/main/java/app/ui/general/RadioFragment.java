/*
 * Shows and controls a radio tuner screen. bindViews finds the frequency display, transport
 * buttons, two step selectors, six preset rows and RDS status indicators, and wires them to three
 * click listeners and one value-change listener. Each user action builds a command with
 * PacketBuilder and sends it through the shared DataDecoder singleton. Some actions also change
 * the shared SystemState zone config directly. updateView reads that same SystemState and repaints
 * the screen, so it depends on bindViews having run through onCreateView, because every view field
 * is null before that. Settings taps go out through a RadioListener set by the host.
 */
package app.ui.general;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

public class RadioFragment extends Fragment {
    View rootView;

    private ImageButton btnRadioPrev;
    private ImageButton btnRadioNext;
    private ImageButton btnStereo;
    private ImageButton btnSearch;
    private ImageButton btnBand;
    private ImageButton btnSettings;
    private ToggleButton btnLoc;

    private StepBtnLinerLayout sllSoundType;
    private StepBtnLinerLayout sllRadioRange;

    private TextView tvRadioFreq;
    private TextView tvRadioBand;
    private TextView tvRadioUnit;

    private LinearLayout llRadioStatusAf;
    private LinearLayout llRadioStatusTa;
    private LinearLayout llRadioStatusTp;

    private TextView tvRadioStatusSt;
    private TextView tvRadioStatusAf;
    private TextView tvRadioStatusTa;
    private TextView tvRadioStatusTp;

    private ImageView ivRadioStatusSt;
    private ImageView ivRadioStatusAf;
    private ImageView ivRadioStatusTa;
    private ImageView ivRadioStatusTp;

    private RadioListener listener;

    /**
     * Both are process-wide singletons: outgoing packets go through deviceLink, and radioModel
     * holds the zone state that the listeners change and updateView reads.
     */
    DataDecoder deviceLink = DataDecoder.getInstance();
    SystemState radioModel = SystemState.getInstance();

    // preset channel layouts and views
    private int[] channelLayoutIds = {
            R.id.layout_ch1, R.id.layout_ch2, R.id.layout_ch3,
            R.id.layout_ch4, R.id.layout_ch5, R.id.layout_ch6
    };

    /**
     * Parallel arrays indexed by preset slot 0..5, in the order of channelLayoutIds. bindViews
     * fills them, and selectChannel and clearChannelSelection walk all three together, so they
     * must keep the same length.
     */
    private RadioButton[] channelRadios = new RadioButton[channelLayoutIds.length];
    private TextView[] channelLabels = new TextView[channelLayoutIds.length];
    private TextView[] channelValues = new TextView[channelLayoutIds.length];

    /**
     * Texts shown in the six preset rows right after bindViews; renderState overwrites them with
     * the current band's stored values. Must hold at least as many entries as channelLayoutIds, or
     * bindViews goes out of bounds.
     */
    private final String[] presetValues = new String[] {
            "87.00", "90.00", "98.00", "106.00", "108.00", "87.50"
    };

    // listeners

    StepBtnLinerLayout.OnValueChangeListener onSettingsChangeListener = new StepBtnLinerLayout.OnValueChangeListener() {
        // Taps on the step selectors are ignored; only value changes send commands.
        @Override
        public void onValueClick(StepBtnLinerLayout stepBtnLinerLayout) {

        }

        // Shared by the sound-type and range selectors: the selector's identity picks the command,
        // and a value above 0 means on. Example: sound type set to 1 sets stereo in the state,
        // repaints the stereo button and sends MSG_RADIO_ST with 1.
        @Override
        public void onValueChanged(int value, String title, String[] array, StepBtnLinerLayout stepBtnLinerLayout) {
            IndexTable.MsgId messageID = IndexTable.MsgId.MSG_DEFAULT;

            if(stepBtnLinerLayout == sllSoundType) {
                getState().setStereoOn( value > 0);
                messageID = IndexTable.MsgId.MSG_RADIO_ST;
                setStereo( value > 0);
                sendMessage(PacketBuilder.buildCommandWithValue(messageID, value));
            }
            else if(stepBtnLinerLayout == sllRadioRange) {
                // The range selector stores locEnabled and sends MSG_RADIO_LOC with the raw
                // selector value, but does not repaint btnLoc here; renderState does that on the
                // next updateView.
                SystemState.ZoneConfig zones = getState();
                if ( value > 0 ){
                    zones.locEnabled = true;
                }
                else {
                    zones.locEnabled = false;
                }
                messageID = IndexTable.MsgId.MSG_RADIO_LOC;
                sendMessage(PacketBuilder.buildCommandWithValue(messageID, value));
            }
        }
    };

    /**
     * Short tap on a preset row. The row's layout id, stored as the tag by bindViews, maps to
     * MSG_RADIO_M1..M6, which is sent with no value.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer, because a view without one would fail here. In bindViews
            // only the preset radio buttons register this listener, and each gets its tag there.
            int selectedChannelId = ((Integer) v.getTag()).intValue();
            IndexTable.MsgId messageID = IndexTable.MsgId.MSG_DEFAULT;

            switch (selectedChannelId) {
                case R.id.layout_ch1:messageID = IndexTable.MsgId.MSG_RADIO_M1;    break;
                case R.id.layout_ch2:messageID = IndexTable.MsgId.MSG_RADIO_M2;    break;
                case R.id.layout_ch3:messageID = IndexTable.MsgId.MSG_RADIO_M3;    break;
                case R.id.layout_ch4:messageID = IndexTable.MsgId.MSG_RADIO_M4;    break;
                case R.id.layout_ch5:messageID = IndexTable.MsgId.MSG_RADIO_M5;    break;
                case R.id.layout_ch6:messageID = IndexTable.MsgId.MSG_RADIO_M6;    break;
            }

            // An unknown tag leaves MSG_DEFAULT, and nothing is sent.
            if(IndexTable.MsgId.MSG_DEFAULT != messageID){
                sendMessage(PacketBuilder.buildCommandWithValue(messageID, null));
            }
        }
    };

    /**
     * Long press: prev and next send the delayed seek commands, while a preset row sends
     * MSG_RADIO_S1..S6 for its slot, found by tag as in onClickListener. Returning true consumes
     * the event, so the short-click listener does not also fire.
     */
    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            IndexTable.MsgId messageID = IndexTable.MsgId.MSG_DEFAULT;

            // Prev and next are matched by id first because they carry no tag, and the default
            // branch unboxes the tag.
            switch (v.getId()){
                case R.id.btn_radio_next:
                    messageID = IndexTable.MsgId.MSG_RADIO_NEXT_DELAY;
                    break;
                case R.id.btn_radio_prev:
                    messageID = IndexTable.MsgId.MSG_RADIO_BACK_DELAY;
                    break;
                default:
                    int selectedChannelId = ((Integer) v.getTag()).intValue();

                    switch (selectedChannelId) {
                        case R.id.layout_ch1: messageID = IndexTable.MsgId.MSG_RADIO_S1; break;
                        case R.id.layout_ch2: messageID = IndexTable.MsgId.MSG_RADIO_S2; break;
                        case R.id.layout_ch3: messageID = IndexTable.MsgId.MSG_RADIO_S3; break;
                        case R.id.layout_ch4: messageID = IndexTable.MsgId.MSG_RADIO_S4; break;
                        case R.id.layout_ch5: messageID = IndexTable.MsgId.MSG_RADIO_S5; break;
                        case R.id.layout_ch6: messageID = IndexTable.MsgId.MSG_RADIO_S6; break;
                    }
                    break;
            }

            if(IndexTable.MsgId.MSG_DEFAULT != messageID){
                sendMessage(PacketBuilder.buildCommandWithValue(messageID, null));
            }
            return true;
        }
    };

    /**
     * Handles the prev, next, stereo, search, band, settings and LOC buttons. Most cases only pick
     * a command that is sent with no value at the end. Stereo sets isOnOffButton, so its new state
     * goes out as 1 or 0.
     */
    View.OnClickListener onBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IndexTable.MsgId messageID = IndexTable.MsgId.MSG_DEFAULT;
            boolean isOnOffButton = false;
            Integer buttonState = 0;

            SystemState.ZoneConfig zones = getState();;

            switch (v.getId()){
                case R.id.btn_radio_prev:
                    messageID = IndexTable.MsgId.MSG_RADIO_BACK;
                    break;

                case R.id.btn_radio_next:
                    messageID = IndexTable.MsgId.MSG_RADIO_NEXT;
                    break;

                case R.id.btn_stereo:
                    // Stereo is toggled in the shared state before the command is sent. setStereo
                    // also moves the sound-type selector, so both controls show the same state.
                    boolean newValue = !zones.isStereoOn();
                    zones.setStereoOn(newValue);

                    if (newValue)
                        buttonState = 1;

                    // Send message
                    messageID = IndexTable.MsgId.MSG_RADIO_ST;
                    isOnOffButton = true;

                    // Set new view!
                    setStereo(newValue);
                    break;

                case R.id.btn_search:
                    messageID = IndexTable.MsgId.MSG_RADIO_AS;
                    break;

                case R.id.btn_band:
                    // The band command carries the next band together with the channel index
                    // selected in the old band. newBand is not written to the shared state here.
                    int currentBand = zones.getBand();
                    int currentChannel = zones.getChannels()[currentBand].getChannelIndex();

                    int maxValue;
                    int newBand;
                    // Band ids wrap around: with the AM bands enabled there are five bands (0..4),
                    // otherwise three (0..2). Example: band 2 without AM goes to 0.
                    if (getModel().isAmEnabled()) {
                        maxValue = 4;
                        newBand = currentBand == maxValue ? 0 : currentBand + 1;
                    } else {
                        maxValue = 2;
                        newBand = currentBand == maxValue ? 0 : currentBand + 1;
                    }
                    sendMessage(PacketBuilder.buildCommand48(newBand, currentChannel));

                    break;

                case R.id.btn_settings:
                    // Nothing is sent for this case, since messageID stays MSG_DEFAULT. It needs a
                    // host to have called setListener since the view was last created, because
                    // onDestroyView clears listener.
                    listener.onSettingsClick();
                    break;

                case R.id.btn_loc:
                    // LOC is toggled in place and sent at once as 1 or 0. The early return skips
                    // the shared send below. As a ToggleButton, btnLoc flips its own checked state
                    // on click.
                    zones.locEnabled = !zones.locEnabled;;
                    buttonState = zones.locEnabled ? 1 : 0;
                    // Send message
                    messageID = IndexTable.MsgId.MSG_RADIO_LOC;
                    sendMessage(PacketBuilder.buildCommandWithValue(messageID, buttonState));
                    return;
            }

            if(IndexTable.MsgId.MSG_DEFAULT != messageID){
                if (isOnOffButton) {
                    sendMessage(PacketBuilder.buildCommandWithValue(messageID, buttonState));
                } else {
                    sendMessage(PacketBuilder.buildCommandWithValue(messageID, null));
                }
            }
        }
    };

    // private methods

    private void selectChannel(int slot) {
        // The slot is 0-based. An out-of-range slot, such as -1 when the stored channel index is
        // 0, leaves every preset unselected.
        clearChannelSelection();

        if (slot >= 0 && slot < channelRadios.length) {
            clearChannelSelection();
            channelRadios[slot].setChecked(true);
            channelLabels[slot].setSelected(true);
            channelValues[slot].setSelected(true);
        }
    }

    /**
     * Keeps the stereo button image and the sound-type selector in step: selector value 1 for
     * stereo, 0 otherwise.
     */
    private void setStereo(boolean isStereo) {

        if (isStereo) {
            btnStereo.setBackgroundResource(R.drawable.tv_delay_s_1);
            sllSoundType.setValue(1);
        } else {
            btnStereo.setBackgroundResource(R.drawable.tv_delay_n_1);
            sllSoundType.setValue(0);
        }
    }

    /**
     * Repaints everything taken from the zone config except the main frequency text and unit: band
     * label, six preset values, selected preset, stereo, LOC and the four status indicators.
     */
    private void renderState(SystemState.ZoneConfig aZones) {
        SystemState.ChannelData[] chData;
        int currZone = aZones.getBand();
        int currChannel;

        // Bands 0..2 are FM and 3..4 are AM, numbered from 1 in the label: band 0 gives FM1, and
        // band 3 gives AM1. Any other band value leaves the label unchanged.
        if (currZone <= 2) {
            tvRadioBand.setText("FM" + (currZone + 1));
        } else if (currZone > 2 && currZone < 5) {
            tvRadioBand.setText("AM" + (currZone - 2));
        }

        // Get current zone data
        chData = aZones.getChannels();
        // The stored channel index is 1-based, so it is converted for selectChannel below.
        currChannel = chData[currZone].getChannelIndex();
        SystemState.ChannelData currZoneData = chData[currZone];


        // Populate values
        for (int i = 0; i < channelValues.length; i++) {
            // FM values are stored in hundredths of a MHz, so 8750 is shown as 87.50. AM values
            // are shown as stored.
            int dataValue = currZoneData.getChannelValue(i);

            if (currZone <= 2) {
                channelValues[i].setText(String.format("%d.%02d", dataValue / 100, dataValue % 100));
            } else if (currZone > 2 && currZone < 5) {
                channelValues[i].setText(String.format("%d", dataValue));
            }
        }

        // Set current channel
        selectChannel(currChannel - 1);

        // Set stereo
        setStereo(aZones.isStereoOn());

        // btnLoc and the range selector both reflect locEnabled. The selector reads it through
        // getState(), which is the same object as aZones when the call comes from updateView.
        if (aZones.locEnabled) {
            btnLoc.setChecked(true);
        } else {
            btnLoc.setChecked(false);
        }

        sllRadioRange.setValue(getState().locEnabled ? 1 : 0);

        // Each active flag paints its label and bar with color_text_1. Inactive ones use the fixed
        // grey 180,180,180.
        if (aZones.stStatus) {
            tvRadioStatusSt.setTextColor(getResources().getColor(R.color.color_text_1));
            ivRadioStatusSt.setBackgroundColor(getResources().getColor(R.color.color_text_1));
        } else {
            tvRadioStatusSt.setTextColor(Color.rgb(180, 180, 180));
            ivRadioStatusSt.setBackgroundColor(Color.rgb(180, 180, 180));
        }

        if (aZones.afStatus) {
            tvRadioStatusAf.setTextColor(getResources().getColor(R.color.color_text_1));
            ivRadioStatusAf.setBackgroundColor(getResources().getColor(R.color.color_text_1));
        } else {
            tvRadioStatusAf.setTextColor(Color.rgb(180, 180, 180));
            ivRadioStatusAf.setBackgroundColor(Color.rgb(180, 180, 180));
        }

        if (aZones.taStatus) {
            tvRadioStatusTa.setTextColor(getResources().getColor(R.color.color_text_1));
            ivRadioStatusTa.setBackgroundColor(getResources().getColor(R.color.color_text_1));
        } else {
            tvRadioStatusTa.setTextColor(Color.rgb(180, 180, 180));
            ivRadioStatusTa.setBackgroundColor(Color.rgb(180, 180, 180));
        }

        if (aZones.tpStatus) {
            tvRadioStatusTp.setTextColor(getResources().getColor(R.color.color_text_1));
            ivRadioStatusTp.setBackgroundColor(getResources().getColor(R.color.color_text_1));
        } else {
            tvRadioStatusTp.setTextColor(Color.rgb(180, 180, 180));
            ivRadioStatusTp.setBackgroundColor(Color.rgb(180, 180, 180));
        }
    }

    private void clearChannelSelection() {
        for (int i = 0; i < channelRadios.length; i++) {
            channelRadios[i].setChecked(false);
            channelLabels[i].setSelected(false);
            channelValues[i].setSelected(false);
        }
    }

    // public methods

    public void updateView() {

        // Must run after onCreateView, since it writes to the views bound there.
        SystemState.ZoneConfig zones = getState();

        // The unit and format of getFrequency depend on the band in getBand.
        tvRadioFreq.setText(formatFrequency(zones.getFrequency()));
        tvRadioUnit.setText(getUnit(zones.getFrequency()));

        // With rdsValue 0, the AF, TA and TP indicators are hidden. ST stays visible in every
        // case.
        int indicatorVisibility = SystemState.getInstance().rdsValue == 0 ? View.GONE : View.VISIBLE;

        llRadioStatusTa.setVisibility(indicatorVisibility);
        llRadioStatusTp.setVisibility(indicatorVisibility);
        llRadioStatusAf.setVisibility(indicatorVisibility);

        renderState(zones);
    }

    /**
     * Every command from this screen goes through here to the shared device link.
     */
    public void sendMessage(byte[] data) {
        deviceLink.sendPacket(data);
    }

    /**
     * Empty public constructor, as the framework needs to recreate fragments.
     */
    public RadioFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_radio, container, false);
        this.bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the host callback along with the view, so settings taps need a fresh setListener
        // after the view is recreated.
        this.listener = null;
        super.onDestroyView();
    }

    /**
     * FM frequencies in hundredths are printed with two decimals, digit by digit: 9005 gives
     * 90.05, and 10800 gives 108.00. For bands 3 and 4 the raw number is returned.
     */
    public String formatFrequency(int frequency) {
        int band = getState().getBand();

        if (band >= 3 && band <= 4)
            return frequency + "";

        // format: XXX.XX
        return (frequency / 100) + "." + (frequency % 100) / 10 + "" + (frequency % 100) % 10;
    }

    /**
     * Uses the same band test as formatFrequency. The argument is not read.
     */
    public String getUnit(int frequency) {
        int band = getState().getBand();

        if (band >= 3 && band <= 4)
            return "KHz";

        return "MHz";
    }

    /**
     * Returns the zone config held by the shared SystemState, the one that every listener and
     * render step uses.
     */
    public SystemState.ZoneConfig getState() {
        return radioModel.getZones();
    }

    public SystemState getModel() {
        return radioModel;
    }

    /**
     * Looks up every view in the inflated layout and attaches the listeners. Each id must exist in
     * the layout, or the calls below fail on null.
     */
    public void bindViews(View rootView) {
        getActivity();

        tvRadioFreq = (TextView)rootView.findViewById(R.id.tv_radio_freq);
        tvRadioBand = (TextView)rootView.findViewById(R.id.tv_radio_brand);
        tvRadioUnit = (TextView)rootView.findViewById(R.id.tv_radio_unit);

        btnRadioPrev = (ImageButton)rootView.findViewById(R.id.btn_radio_prev);
        btnRadioNext = (ImageButton)rootView.findViewById(R.id.btn_radio_next);

        btnStereo = (ImageButton)rootView.findViewById(R.id.btn_stereo);
        btnSearch = (ImageButton)rootView.findViewById(R.id.btn_search);
        btnBand =  (ImageButton)rootView.findViewById(R.id.btn_band);
        btnSettings = (ImageButton)rootView.findViewById(R.id.btn_settings);
        btnLoc = (ToggleButton)rootView.findViewById(R.id.btn_loc);

        // radio buttons
        btnRadioPrev.setOnClickListener(onBtnClickListener);
        btnRadioNext.setOnClickListener(onBtnClickListener);
        btnStereo.setOnClickListener(onBtnClickListener);
        btnSearch.setOnClickListener(onBtnClickListener);
        btnBand.setOnClickListener(onBtnClickListener);
        btnSettings.setOnClickListener(onBtnClickListener);
        btnLoc.setOnClickListener(onBtnClickListener);

        // toggle buttons
        sllSoundType = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_radio_sound_type);
        sllSoundType.setOnValueChangeListener(onSettingsChangeListener);
        sllSoundType.setLineVisibility(false);

        sllRadioRange = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_radio_range);
        sllRadioRange.setOnValueChangeListener(onSettingsChangeListener);
        sllRadioRange.setLineVisibility(false);

        // long click buttons
        btnRadioPrev.setOnLongClickListener(onLongClickListener);
        btnRadioNext.setOnLongClickListener(onLongClickListener);

        // Each preset row reuses the same child ids, so the lookups go through that row's view
        // group. The radio button gets the row's layout id as its tag, which the click and
        // long-click listeners map to a slot.
        for (int i = 0; i < channelLayoutIds.length; i++) {
            View viewGroup = rootView.findViewById(channelLayoutIds[i]);

            channelLabels[i] = (TextView) viewGroup.findViewById(R.id.tv_radio_ch);
            // Labels read 1 to 6, one more than the slot index.
            channelLabels[i].setText("" + (i + 1));

            channelValues[i] = (TextView) viewGroup.findViewById(R.id.tv_radio_freq);
            channelValues[i].setText(presetValues[i]);

            channelRadios[i] = (RadioButton) viewGroup.findViewById(R.id.rb_radio_ch_freq);
            channelRadios[i].setOnClickListener(onClickListener);
            channelRadios[i].setOnLongClickListener(onLongClickListener);
            channelRadios[i].setTag(channelLayoutIds[i]);
        }

        llRadioStatusAf = (LinearLayout)rootView.findViewById(R.id.layout_radio_status_af);
        llRadioStatusTa = (LinearLayout)rootView.findViewById(R.id.layout_radio_status_ta);
        llRadioStatusTp = (LinearLayout)rootView.findViewById(R.id.layout_radio_status_tp);

        tvRadioStatusSt = (TextView)rootView.findViewById(R.id.tv_radio_status_st);
        tvRadioStatusAf = (TextView)rootView.findViewById(R.id.tv_radio_status_af);
        tvRadioStatusTa = (TextView)rootView.findViewById(R.id.tv_radio_status_ta);
        tvRadioStatusTp = (TextView)rootView.findViewById(R.id.tv_radio_status_tp);

        ivRadioStatusSt = (ImageView)rootView.findViewById(R.id.iv_radio_status_st);
        ivRadioStatusAf = (ImageView)rootView.findViewById(R.id.iv_radio_status_af);
        ivRadioStatusTa = (ImageView)rootView.findViewById(R.id.iv_radio_status_ta);
        ivRadioStatusTp = (ImageView)rootView.findViewById(R.id.iv_radio_status_tp);
    }

    /**
     * Host registration for settings taps. Call it again after the view is recreated, since
     * onDestroyView clears it.
     */
    public void setListener(RadioListener listener) {
        this.listener = listener;
    }
}
