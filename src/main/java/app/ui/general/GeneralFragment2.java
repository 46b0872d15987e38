/*
 * Drives a delay, balance and fade screen for a multi-channel audio device: eight
 * GeneralChannelFragment children show per-channel delay, a DelayView tracer and two seek bars set
 * balance and fade, and pickers choose delay position, unit and car size. All values live in the
 * SystemState singleton, and each change goes out as a packet built by PacketBuilder and sent
 * through DataDecoder. Views are bound in onCreateView, so the public methods need the view to
 * exist first. setBtService must also be called before refreshDelayRange or the gain dialog runs,
 * since both call btService directly. refreshDelayRange is the full redraw: it derives the balance
 * range from the hardware code, then refreshes every channel, label and seek bar.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.dialog.GeneralSettingDialog;
import app.dialog.GeneralSettingListener;
import app.dialog.ListViewDialog;
import app.dialog.PickerListener;
import app.log.FrequencyFormatter;
import app.log.Logger;
import app.radio.tables.FrequencyTable;
import app.radio.tables.SignalLevelTable;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.service.BTService;
import com.caltetor.nosio_application.service.KeyMapper;
import com.caltetor.nosio_application.view.DelayView;
import com.caltetor.nosio_application.view.DelayViewListener;

import java.math.BigDecimal;

public class GeneralFragment2 extends Fragment {
    private static final String TAG = "GeneralFragment_1";

    /**
     * Indexed by channel 0 to 7, and the same order is used in trackLayoutIds and speakerIconIds.
     * Each id is both the container a channel fragment is added into and the id used to find a
     * restored one again, so the order must stay the same across the three tables.
     */
    private static final int[] channelLayoutIds = {
        R.id.layout_ch_1, R.id.layout_ch_2, R.id.layout_ch_3, R.id.layout_ch_4,
        R.id.layout_ch_5, R.id.layout_ch_6, R.id.layout_ch_7, R.id.layout_ch_8
    };
    private static final int[] trackLayoutIds = {
        R.id.layout_track_1, R.id.layout_track_2, R.id.layout_track_3, R.id.layout_track_4,
        R.id.layout_track_5, R.id.layout_track_6, R.id.layout_track_7, R.id.layout_track_8
    };
    private static final int[] speakerIconIds = {
        R.id.iv_icon_spk_1, R.id.iv_icon_spk_2, R.id.iv_icon_spk_3, R.id.iv_icon_spk_4,
        R.id.iv_icon_spk_5, R.id.iv_icon_spk_6, R.id.iv_icon_spk_7, R.id.iv_icon_spk_8
    };
    /**
     * Indexed by the delayUnit value 0 to 2, so a label's position here is the unit number sent
     * with subcommand 25 when that label is clicked.
     */
    private static final int[] unitLabelIds = {
        R.id.tv_delay_unit_mm, R.id.tv_delay_unit_ms, R.id.tv_delay_unit_inch
    };
    private static final int[] modeLabelIds = {
        R.id.tv_delay_mode_1, R.id.tv_delay_mode_2
    };
    private static final int[] modeLayoutIds = {
        R.id.layout_delay_mode_1, R.id.layout_delay_mode_2
    };
    /**
     * Indexed by delaySize, so refreshSizeLabel only works while delaySize stays within 0 to 2.
     */
    private static final int[] carImageIds = {
        R.drawable.pic_car_small, R.drawable.pic_car_medium, R.drawable.pic_car_large
    };
    private static final int[] balanceLayoutIds = {
        R.id.layout_delay_balance, R.id.layout_delay_fader
    };

    /**
     * Used without a null check in showGainDialog and refreshChannelValue, and in
     * refreshChannelSelection once KeyMapper reports it is initialized.
     */
    private BTService btService;

    private Button resetButton;
    private TextView[] unitLabels;
    private Button positionButton;
    private Button unitButton;
    private Button sizeButton;

    private LinearLayout delayViewLayout;
    private ImageView carImage;
    private DelayView delayView;
    private LinearLayout[] trackLayouts;
    private LinearLayout[] channelLayouts;
    private GeneralChannelFragment[] channelViews;
    private ImageView[] speakerIcons;
    private LinearLayout modeTabLayout;
    private TextView[] modeLabels;
    private LinearLayout[] modeLayouts;

    private GeneralSettingDialog trackDialog;
    private ListViewDialog pickerDialog;

    private LinearLayout[] balanceLayouts;
    private TextView[] balanceLabels;
    private SeekBar[] balanceSeekBars;
    private TextView[] balanceValues;
    private TextView[] leftLabels;
    private TextView[] rightLabels;

    /**
     * Which list the shared picker shows: 0 position, 1 unit, 2 size. openPicker sets it, and both
     * picker callbacks read it, so the value of the most recent openPicker call decides what a
     * selection changes.
     */
    private int pickerType;
    /**
     * 0 shows the car image with channel layouts, and 1 shows the delay tracer. refreshDelayRange
     * forces it back to 0 unless the hardware code is 0x12 or 0x13.
     */
    private int selectedMode;
    /**
     * Index into channelViews and channelDelays for the dialog currently being edited. Every
     * channel callback sets it before opening a dialog, and applyDistance writes its value to this
     * channel.
     */
    private int selectedChannel = 0;

    public void setBtService(BTService service) {
        btService = service;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Every view field and listener is bound here, on each view creation, so code that touches
        // them must run after this call.
        View view = inflater.inflate(R.layout.fragment_general_1, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View rootView) {
        trackLayouts = new LinearLayout[8];
        channelLayouts = new LinearLayout[8];
        channelViews = new GeneralChannelFragment[8];
        speakerIcons = new ImageView[8];
        for (int i = 0; i < 8; i++) {
            trackLayouts[i] = rootView.findViewById(trackLayoutIds[i]);
            channelLayouts[i] = rootView.findViewById(channelLayoutIds[i]);
            // a channel view restored with this fragment is kept, not added again
            channelViews[i] = (GeneralChannelFragment) getChildFragmentManager().findFragmentById(channelLayoutIds[i]);
            if (channelViews[i] == null) channelViews[i] = new GeneralChannelFragment(i);
            // The listener is attached to restored and new channel views alike, so callbacks from
            // either reach this instance's channelListener.
            channelViews[i].setListener(channelListener);
            speakerIcons[i] = rootView.findViewById(speakerIconIds[i]);
            speakerIcons[i].setOnClickListener(clickListener);
        }

        // The new channel views are added in one transaction, each into its own container id,
        // and committed together.
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < 8; i++) {
            if (!channelViews[i].isAdded()) transaction.add(channelLayoutIds[i], channelViews[i]);
        }
        transaction.commit();

        // Tracks from index stepSize up to 7 are removed from the layout. The same stepSize bounds
        // the loops in refreshChannelSelection and refreshDelayRange, so only those first tracks
        // are ever selected or refreshed.
        for (int i = SignalLevelTable.stepSize; i < 8; i++) {
            trackLayouts[i].setVisibility(View.GONE);
        }
        resetButton = rootView.findViewById(R.id.btn_delay_reset);
        resetButton.setOnClickListener(clickListener);
        unitLabels = new TextView[3];
        for (int i = 0; i < 3; i++) {
            unitLabels[i] = rootView.findViewById(unitLabelIds[i]);
            unitLabels[i].setOnClickListener(clickListener);
        }
        // Runs after unitLabels is filled, because updateUnitSelection indexes that array; it
        // marks the unit already held in SystemState.
        updateUnitSelection(SystemState.getInstance().delayUnit);

        modeTabLayout = rootView.findViewById(R.id.layout_delay_mode_tab);
        modeLabels = new TextView[2];
        modeLayouts = new LinearLayout[2];
        for (int i = 0; i < 2; i++) {
            modeLabels[i] = rootView.findViewById(modeLabelIds[i]);
            modeLabels[i].setOnClickListener(clickListener);
            modeLayouts[i] = rootView.findViewById(modeLayoutIds[i]);
        }

        positionButton = rootView.findViewById(R.id.btn_delay_position);
        positionButton.setOnClickListener(clickListener);
        unitButton = rootView.findViewById(R.id.btn_delay_unit);
        unitButton.setOnClickListener(clickListener);
        sizeButton = rootView.findViewById(R.id.btn_delay_size);
        sizeButton.setOnClickListener(clickListener);

        balanceLayouts = new LinearLayout[2];
        balanceLabels = new TextView[2];
        balanceSeekBars = new SeekBar[2];
        balanceValues = new TextView[2];
        leftLabels = new TextView[2];
        rightLabels = new TextView[2];
        for (int i = 0; i < 2; i++) {
            balanceLayouts[i] = rootView.findViewById(balanceLayoutIds[i]);
            balanceLabels[i] = balanceLayouts[i].findViewById(R.id.tv_balance_label);
            balanceSeekBars[i] = balanceLayouts[i].findViewById(R.id.seekbar_balance);
            balanceSeekBars[i].setOnSeekBarChangeListener(seekBarListener);
            balanceValues[i] = balanceLayouts[i].findViewById(R.id.tv_balance_value);
            leftLabels[i] = balanceLayouts[i].findViewById(R.id.tv_delay_balance_label_l);
            rightLabels[i] = balanceLayouts[i].findViewById(R.id.tv_delay_balance_label_r);
        }

        carImage = rootView.findViewById(R.id.iv_carpic);
        delayView = rootView.findViewById(R.id.delay_view);
        delayView.setDelayViewListener(delayViewListener);
        delayView.setWidthReal(1.5f);
        delayView.setHeightReal(1.7f);
        delayViewLayout = rootView.findViewById(R.id.layout_delay_view);

        // With selectedMode still at its default of 0, this starts the screen with the car image
        // shown and the tracer layout hidden.
        refreshModeTabs();
    }

    /**
     * Routes taps inside a channel view to this fragment. Delay taps open the delay dialog, gain
     * taps open the gain dialog, and phase taps only move the selection highlight.
     */
    GeneralChannelListener channelListener = new GeneralChannelListener() {
        @Override
        public void onDelayUnitClicked(int currentPos) {
            selectChannel(currentPos);
        }

        @Override
        public void onPhaseChanged(int currentPos, boolean inverted) {
            selectedChannel = currentPos;
            refreshChannelSelection();
            // No phase command exists: the toggle keeps its own state.
        }

        @Override
        public void onRouterClicked(int routerIndex) {
        }

        // openTrackDialog runs first because it creates trackDialog on the first use, and
        // showGainDialog then configures that instance.
        @Override
        public void onGainClicked(int currentPos) {
            selectedChannel = currentPos;
            refreshChannelSelection();
            openTrackDialog();
            showGainDialog();
        }
    };

    /**
     * Shared by a channel's delay tap and its speaker icon. It moves the highlight, makes sure the
     * dialog is showing, then loads it with this channel's delay.
     */
    private void selectChannel(int currentPos) {
        selectedChannel = currentPos;
        refreshChannelSelection();
        openTrackDialog();
        showTrackDialog();
    }

    /**
     * Mode 2 is the delay mode, against mode 0 for gain. For example, on hardware code 0xB4 with
     * channel 6 the title reads CH5/6 and the distance comes from channelDelays[4]. For channel 3
     * the title is entry 3 of track_title and the distance is channelDelays[3].
     */
    private void showTrackDialog() {
        trackDialog.setMode(2);
        if (SystemState.getInstance().getHwCode() == 0x0D && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0x12 && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0xB1 && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0xB4 && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0xB7 && selectedChannel == 6) {
            trackDialog.setTitles(
                    getResources().getString(R.string.delay_title),
                    "CH5/6"
            );
            trackDialog.setDistance(SystemState.getInstance().channelDelays[4]);
        } else {
            trackDialog.setTitles(
                    getResources().getString(R.string.delay_title),
                    getResources().getStringArray(R.array.track_title)[selectedChannel]
            );
            trackDialog.setDistance(SystemState.getInstance().channelDelays[selectedChannel]);
        }
    }

    /**
     * The dialog is created once and reused. It is only shown again if its isAdded() check reports that
     * it is not already showing.
     */
    private void openTrackDialog() {
        if (trackDialog == null) {
            trackDialog = new GeneralSettingDialog();
            trackDialog.setListener(trackValueListener);
        }
        if (!trackDialog.isAdded()) {
            trackDialog.show(getParentFragmentManager(), "dialog_style");
        }
    }

    /**
     * The gain is read live from the device instead of SystemState: codesB maps the channel to a
     * slot, btService returns the raw slot value, and FrequencyFormatter turns it into a level.
     */
    private void showGainDialog() {
        trackDialog.setMode(0);
        trackDialog.setTitles(
            getResources().getString(R.string.gain_title),
            getResources().getStringArray(R.array.track_title)[selectedChannel]
        );
        int inputChannel = FrequencyTable.codesB[selectedChannel];
        int rawGain = btService.getSlotValue(inputChannel);
        int gain = FrequencyFormatter.toLevel(rawGain);
        // Levels above 40 are shifted down by 40, so 52 becomes 12, while 40 and below pass
        // unchanged.
        if (gain > 40) {
            gain -= 40;
        }
        trackDialog.setGain(gain);
    }

    /**
     * Fills the picker rows from the string array chosen by pickerType. Each row's index is the
     * value later handed to onItemSelected, so that value maps directly onto delayPosition,
     * delayUnit or delaySize.
     */
    PickerListener pickerListener = new PickerListener() {
        @Override
        public void onEmpty() {
            switch (pickerType) {
                case 0:
                    pickerDialog.setTitleVisible(false);
                    for (int i = 0; i < getResources().getStringArray(R.array.delay_position).length; i++) {
                        pickerDialog.addItem(i, getResources().getStringArray(R.array.delay_position)[i]);
                    }
                    break;
                case 1:
                    pickerDialog.setTitleVisible(false);
                    for (int i = 0; i < getResources().getStringArray(R.array.delay_unit).length; i++) {
                        pickerDialog.addItem(i, getResources().getStringArray(R.array.delay_unit)[i]);
                    }
                    break;
                case 2:
                    pickerDialog.setTitleVisible(false);
                    for (int i = 0; i < getResources().getStringArray(R.array.delay_size).length; i++) {
                        pickerDialog.addItem(i, getResources().getStringArray(R.array.delay_size)[i]);
                    }
                    break;
            }
        }

        // Each case stores the chosen value in SystemState, sends its subcommand (11 position, 25
        // unit, 14 size) and updates the matching button text. The picker is then dismissed
        // whatever the type.
        @Override
        public void onItemSelected(int value) {
            switch (pickerType) {
                case 0:
                    SystemState.getInstance().delayPosition = value;
                    DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildSubcommand11(SystemState.getInstance().delayPosition)
                    );
                    refreshPositionLabel();
                    break;
                case 1:
                    SystemState.getInstance().delayUnit = value;
                    updateUnitSelection(SystemState.getInstance().delayUnit);
                    DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildSubcommand25(SystemState.getInstance().delayUnit)
                    );
                    // A unit change also redraws channels 0 to 6, because refreshChannel passes
                    // delayUnit along with each delay.
                    refreshUnitLabel();
                    for (int i = 0; i < 7; i++) {
                        refreshChannel(i);
                    }
                    break;
                case 2:
                    SystemState.getInstance().delaySize = value;
                    DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildSubcommand14(SystemState.getInstance().delaySize)
                    );
                    refreshSizeLabel();
                    break;
            }
            dismissPicker();
        }
    };

    /**
     * pickerType is set before the dialog is shown, so the callbacks already see the new type when
     * they fire. The dialog is created once, and shown only if it is not already added.
     */
    private void openPicker(int type) {
        pickerType = type;
        if (pickerDialog == null) {
            pickerDialog = new ListViewDialog();
            pickerDialog.setListener(pickerListener);
        }
        if (!pickerDialog.isAdded()) {
            pickerDialog.show(getParentFragmentManager(), "dialog_style");
        }
    }

    /**
     * Dropping the reference means the next openPicker call builds a new ListViewDialog.
     */
    private void dismissPicker() {
        if (pickerDialog != null) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }
    }

    /**
     * Mode 0 shows the car picture and channel layouts 0 to 4, and mode 1 shows the tracer
     * instead. INVISIBLE, unlike GONE, keeps their space in the layout, so the views around them
     * stay in place.
     */
    private void toggleCarView(int mode) {
        if (mode == 0) {
            carImage.setVisibility(View.VISIBLE);
            delayViewLayout.setVisibility(View.INVISIBLE);
            for (int i = 0; i < 5; i++) {
                channelLayouts[i].setVisibility(View.VISIBLE);
            }
        } else {
            carImage.setVisibility(View.INVISIBLE);
            delayViewLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 5; i++) {
                channelLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * An index outside 0 to 2 leaves every unit label unselected.
     */
    private void updateUnitSelection(int index) {
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                unitLabels[i].setSelected(true);
            } else {
                unitLabels[i].setSelected(false);
            }
        }
    }

    /**
     * Moves the tracer and both seek bars to the stored balance and fade, then labels them centred
     * on zero by subtracting half the range. For example, with range 16 and balance 11 the label
     * shows 3. A range other than 14, 16 or 30 leaves the labels unchanged.
     */
    private void refreshBalanceLabels() {
        updateDelayViewRate();
        // setProgress here is not a user change, so seekBarListener does not resend balance or
        // fade.
        balanceSeekBars[0].setProgress(SystemState.getInstance().balance);
        balanceSeekBars[1].setProgress(SystemState.getInstance().fade);

        switch (SystemState.getInstance().delayRange) {
            case 14:
                balanceLabels[0].setText(
                        String.format("%s: %d",
                                getResources().getString(R.string.delay_balance),
                                SystemState.getInstance().balance - 7)
                );
                balanceLabels[1].setText(
                        String.format("%s: %d",
                                getResources().getString(R.string.delay_fade),
                                SystemState.getInstance().fade - 7)
                );
                break;
            case 16:
                balanceLabels[0].setText(
                        String.format("%s: %d",
                                getResources().getString(R.string.delay_balance),
                                SystemState.getInstance().balance - 8)
                );
                balanceLabels[1].setText(
                        String.format("%s: %d",
                                getResources().getString(R.string.delay_fade),
                                SystemState.getInstance().fade - 8)
                );
                break;
            case 30:
                balanceLabels[0].setText(
                        String.format("%s: %d",
                                getResources().getString(R.string.delay_balance),
                                SystemState.getInstance().balance - 15)
                );
                balanceLabels[1].setText(
                        String.format("%s: %d",
                                getResources().getString(R.string.delay_fade),
                                SystemState.getInstance().fade - 15)
                );
                break;
        }
    }

    /**
     * Swaps the car picture and the size button text together from the same delaySize index.
     */
    private void refreshSizeLabel() {
        carImage.setImageResource(carImageIds[SystemState.getInstance().delaySize]);
        sizeButton.setText(getResources().getStringArray(R.array.delay_size)[SystemState.getInstance().delaySize]);
    }

    /**
     * The two mode panels are toggled with INVISIBLE rather than GONE, then the car image and
     * tracer layout are switched to match selectedMode.
     */
    private void refreshModeTabs() {
        for (int i = 0; i < 2; i++) {
            if (i == selectedMode) {
                modeLabels[i].setSelected(true);
                modeLayouts[i].setVisibility(View.VISIBLE);
            } else {
                modeLabels[i].setSelected(false);
                modeLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
        toggleCarView(selectedMode);
    }

    private void refreshPositionLabel() {
        positionButton.setText(
            getResources().getStringArray(R.array.delay_position)[SystemState.getInstance().delayPosition]
        );
    }

    private void refreshUnitLabel() {
        unitButton.setText(
            getResources().getStringArray(R.array.delay_unit)[SystemState.getInstance().delayUnit]
        );
    }

    /**
     * Converts stored steps into 0 to 1 tracer ratios. X grows with balance, while Y is taken from
     * range minus fade, so a higher fade moves the tracer the other way. For example, range 14
     * with balance 7 and fade 7 gives 0.5 and 0.5. delayRate is floating point, so the division
     * keeps fractions.
     */
    private void updateDelayViewRate() {
        float rateX = (float) (SystemState.getInstance().balance / SystemState.getInstance().delayRate);
        float rateY = (float) ((SystemState.getInstance().delayRange - SystemState.getInstance().fade) / SystemState.getInstance().delayRate);
        Logger.log(TAG, "updateDelayViewInRate rateX: " + rateX + " rateY: " + rateY);
        delayView.setTracerRatio(rateX, rateY);
    }

    /**
     * Called for indexes 0 to 6 only. Each view receives the delay together with the current unit,
     * so it can show the delay in that unit.
     */
    private void refreshChannel(int index) {
        // On these models channel 6 shows the delay stored for channel 4
        if (SystemState.getInstance().getHwCode() == 0x0D && index == 6
                || SystemState.getInstance().getHwCode() == 0x12 && index == 6
                || SystemState.getInstance().getHwCode() == 0xB1 && index == 6
                || SystemState.getInstance().getHwCode() == 0xB4 && index == 6
                || SystemState.getInstance().getHwCode() == 0xB7 && index == 6) {
            channelViews[index].setDelay(
                    SystemState.getInstance().channelDelays[4],
                    SystemState.getInstance().delayUnit
            );
        } else {
            channelViews[index].setDelay(
                    SystemState.getInstance().channelDelays[index],
                    SystemState.getInstance().delayUnit
            );
        }
    }

    /**
     * Clears the highlight on the first stepSize channels, then marks the selected one. Once
     * KeyMapper is initialized, it also marks the channel btService reports as its match, where -1
     * means none.
     */
    private void refreshChannelSelection() {
        for (int i = 0; i < SignalLevelTable.stepSize; i++) {
            channelViews[i].setRootSelected(false);
        }
        channelViews[selectedChannel].setRootSelected(true);
        if (KeyMapper.isInitialized()) {
            int linkedChannel = btService.findMatchingChannel(selectedChannel);
            if (linkedChannel != -1) {
                channelViews[linkedChannel].setRootSelected(true);
            }
        }
    }

    /**
     * codesC maps the channel to a device slot, and the slot's current value becomes the channel
     * view's router index.
     */
    private void refreshChannelValue(int index) {
        int inputChannel = FrequencyTable.codesC[index];
        int level = btService.getSlotValue(inputChannel);
        channelViews[index].setRouterIndex(level);
    }

    /**
     * Once the tracer view exists, it is placed from the stored balance and fade.
     */
    DelayViewListener delayViewListener = new DelayViewListener() {
        @Override
        public void onViewCreated() {
            Logger.log(TAG, "onDelayViewCreated");
            updateDelayViewRate();
        }

        @Override
        public void onPointsChanged(int[] rateXs) {
        }

        // The inverse of updateDelayViewRate, with ratios rounded half up to whole steps. For
        // example, with range 14, rateX 0.62 gives 8.68, which rounds to balance 9 and a label of
        // 2. rateY 0.25 gives 3.5, which rounds to 4, and mirroring yields fade 10.
        @Override
        public void onPositionChanged(float rateX, float rateY) {
            int balance = (new BigDecimal(rateX * SystemState.getInstance().delayRange)).
                    setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            int fade = (new BigDecimal(rateY * SystemState.getInstance().delayRange)).
                    setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            int mirroredFade = SystemState.getInstance().delayRange - fade;
            if (balance != SystemState.getInstance().balance) {
                SystemState.getInstance().balance = balance;
                Logger.log(TAG, "eq_bal: " + SystemState.getInstance().balance);
                // Balance and fade changed on the tracer are only flagged pending here, while the
                // seek bar path sends commands 101 and 102 at once. A value equal to the stored
                // one raises no flag.
                SystemState.getInstance().pendingCommand101 = true;
            }
            if (mirroredFade != SystemState.getInstance().fade) {
                SystemState.getInstance().fade = mirroredFade;
                Logger.log(TAG, "eq_fad: " + SystemState.getInstance().fade);
                SystemState.getInstance().pendingCommand102 = true;
            }
            // The seek bars are updated from code, so seekBarListener ignores these changes and no
            // second packet is sent.
            balanceSeekBars[0].setProgress(SystemState.getInstance().balance);
            balanceSeekBars[1].setProgress(SystemState.getInstance().fade);
            switch (SystemState.getInstance().delayRange) {
                case 14:
                    balanceLabels[0].setText(
                            String.format("%s: %d",
                                    getResources().getString(R.string.delay_balance),
                                    SystemState.getInstance().balance - 7)
                    );
                    balanceLabels[1].setText(
                            String.format("%s: %d",
                                    getResources().getString(R.string.delay_fade),
                                    SystemState.getInstance().fade - 7)
                    );
                    return;
                case 16:
                    balanceLabels[0].setText(
                            String.format("%s: %d",
                                    getResources().getString(R.string.delay_balance),
                                    SystemState.getInstance().balance - 8)
                    );
                    balanceLabels[1].setText(
                            String.format("%s: %d",
                                    getResources().getString(R.string.delay_fade),
                                    SystemState.getInstance().fade - 8)
                    );
                    return;
                case 30:
                    balanceLabels[0].setText(
                            String.format("%s: %d",
                                    getResources().getString(R.string.delay_balance),
                                    SystemState.getInstance().balance - 15)
                    );
                    balanceLabels[1].setText(
                            String.format("%s: %d",
                                    getResources().getString(R.string.delay_fade),
                                    SystemState.getInstance().fade - 15)
                    );
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Receives values edited in the track dialog. Only distance changes are acted on here.
     */
    GeneralSettingListener trackValueListener = new GeneralSettingListener() {
        @Override
        public void applyDistance(int value) {
            Logger.log(TAG, "onDelayChange_1: " + value);
            // Any manual distance switches the delay position preset back to 0 and reports that to
            // the device first, so the position button no longer shows a preset.
            if (SystemState.getInstance().delayPosition != 0) {
                SystemState.getInstance().delayPosition = 0;
                DataDecoder.getInstance().sendPacket(
                    PacketBuilder.buildSubcommand11(SystemState.getInstance().delayPosition)
                );
                refreshPositionLabel();
            }
            // On codes 0x0D, 0x12, 0xB1, 0xB4 and 0xB7, editing channel 6 writes slot 4 and sends
            // it as channel 4, matching what showTrackDialog loaded.
            if (SystemState.getInstance().getHwCode() == 0x0D && selectedChannel == 6
                    || SystemState.getInstance().getHwCode() == 0x12 && selectedChannel == 6
                    || SystemState.getInstance().getHwCode() == 0xB1 && selectedChannel == 6
                    || SystemState.getInstance().getHwCode() == 0xB4 && selectedChannel == 6
                    || SystemState.getInstance().getHwCode() == 0xB7 && selectedChannel == 6) {
                SystemState.getInstance().channelDelays[4] = value;
                DataDecoder.getInstance().sendPacket(
                    PacketBuilder.buildSubcommand12Pair(4, SystemState.getInstance().channelDelays[4])
                );
            } else {
                SystemState.getInstance().channelDelays[selectedChannel] = value;
                DataDecoder.getInstance().sendPacket(
                    PacketBuilder.buildSubcommand12Pair(selectedChannel, SystemState.getInstance().channelDelays[selectedChannel])
                );
            }

            // For channel 6 on those codes, refreshChannel reads slot 4 again, so the view shows
            // the value just written.
            refreshChannel(selectedChannel);
        }

        @Override
        public void applyDelayUs(int value) {
        }

        @Override
        public void applyGain(int value) {
        }
    };

    /**
     * Two paths lead here. On codes 0x0D, 0x12, 0xB1, 0xB4 and 0xB7 the first branch reads channel
     * 6 from slot 4 when channel 6 itself changes. Codes 0xB1, 0xB4 and 0xB7 also reach the second
     * branch, which reloads the value when slot 4 changes while channel 6 is open.
     */
    public void refreshPickerValue(int channel) {
        // This does nothing unless the track dialog exists and its isVisible() check passes.
        if (trackDialog == null || !trackDialog.isVisible()) {
            return;
        }
        if (channel == selectedChannel) {
            if (SystemState.getInstance().getHwCode() == 0x0D && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0x12 && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0xB1 && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0xB4 && selectedChannel == 6
                || SystemState.getInstance().getHwCode() == 0xB7 && selectedChannel == 6) {
                trackDialog.setDistance(SystemState.getInstance().channelDelays[4]);
            } else {
                trackDialog.setDistance(SystemState.getInstance().channelDelays[selectedChannel]);
            }
            // The dialog's seek bar is redrawn after the new distance is set, so it follows delay
            // changes that arrive from elsewhere while the dialog is open.
            trackDialog.refreshSeekBar();
            return;
        }else if (SystemState.getInstance().getHwCode() == 0xB1 && selectedChannel == 6 && channel == 4
                || SystemState.getInstance().getHwCode() == 0xB4 && selectedChannel == 6 && channel == 4
                || SystemState.getInstance().getHwCode() == 0xB7 && selectedChannel == 6 && channel == 4) {
            trackDialog.setDistance(SystemState.getInstance().channelDelays[4]);
            trackDialog.refreshSeekBar();
            return;
        }
    }

    /**
     * Each time the fragment is shown again, the tracer view is asked to finish its setup.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log(TAG, "onHiddenChanged: " + hidden);
        if (!hidden) {
            delayView.ensureInitialized();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Handles every plain view click in the fragment by comparing the clicked view against the
     * stored buttons, labels and icons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The reset button moves the tracer to its centre, which matches the middle of the
            // balance and fade range.
            if (v == resetButton) {
                DelayView delayView = GeneralFragment2.this.delayView;
                delayView.setTracerPosition(
                    delayView.getCenterX(), delayView.getCenterY()
                );
            } else if (v == positionButton) {
                openPicker(0);
            } else if (v == unitButton) {
                openPicker(1);
            } else if (v == sizeButton) {
                openPicker(2);
            }
            for (int i = 0; i < 2; i++) {
                if (v == modeLabels[i]) {
                    selectMode(i);
                }
                refreshDelayRange();
            }
            for (int i = 0; i < 3; i++) {
                // Clicking a unit label does the same as picking a unit: it stores and marks the
                // unit, sends subcommand 25 and redraws channels 0 to 6 in the new unit.
                if (v == unitLabels[i]) {
                    SystemState.getInstance().delayUnit = i;
                    updateUnitSelection(SystemState.getInstance().delayUnit);
                    DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildSubcommand25(SystemState.getInstance().delayUnit)
                    );
                    for (int j = 0; j < 7; j++) {
                        refreshChannel(j);
                    }
                }
            }
            // A speaker icon selects its channel and opens the delay dialog, just like a tap on
            // that channel's delay.
            for (int i = 0; i < speakerIcons.length; i++) {
                if (v == speakerIcons[i]) {
                    selectChannel(i);
                }
            }
        }
    };

    /**
     * Only user drags are acted on. Progress set from code by refreshBalanceLabels or the tracer
     * callback is ignored, which stops those updates from resending commands or feeding back into
     * the tracer.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (seekBar == balanceSeekBars[0]) {
                    // Balance is sent with command 101 and fade with command 102. Each sends the
                    // raw progress from 0 to delayRange, not the centred value.
                    SystemState.getInstance().balance = progress;
                    DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildCommand101(SystemState.getInstance().balance)
                    );
                    // The tracer is moved to follow the seek bar, and only the label of the bar
                    // that moved is rewritten, centred by half the range.
                    updateDelayViewRate();
                    switch (SystemState.getInstance().delayRange) {
                        case 14:
                            balanceLabels[0].setText(
                                    String.format("%s: %d",
                                            getResources().getString(R.string.delay_balance),
                                            SystemState.getInstance().balance - 7)
                            );
                            return;
                        case 16:
                            balanceLabels[0].setText(
                                    String.format("%s: %d",
                                            getResources().getString(R.string.delay_balance),
                                            SystemState.getInstance().balance - 8)
                            );
                            return;
                        case 30:
                            balanceLabels[0].setText(
                                    String.format("%s: %d",
                                            getResources().getString(R.string.delay_balance),
                                            SystemState.getInstance().balance - 15)
                            );
                            return;
                        default:
                            return;
                    }
                } else if (seekBar == balanceSeekBars[1]) {
                    SystemState.getInstance().fade = progress;
                    DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildCommand102(SystemState.getInstance().fade)
                    );
                    updateDelayViewRate();
                    switch (SystemState.getInstance().delayRange) {
                        case 14:
                            balanceLabels[1].setText(
                                    String.format("%s: %d",
                                            getResources().getString(R.string.delay_fade),
                                            SystemState.getInstance().fade - 7)
                            );
                            return;
                        case 16:
                            balanceLabels[1].setText(
                                    String.format("%s: %d",
                                            getResources().getString(R.string.delay_fade),
                                            SystemState.getInstance().fade - 8)
                            );
                            return;
                        case 30:
                            balanceLabels[1].setText(
                                    String.format("%s: %d",
                                            getResources().getString(R.string.delay_fade),
                                            SystemState.getInstance().fade - 15)
                            );
                            return;
                        default:
                            return;
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar sb) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar sb) {
        }
    };

    /**
     * Stores the mode and redraws the tabs, panels and car or tracer view. The track rows are
     * updated only when refreshDelayRange runs.
     */
    public void selectMode(int index) {
        selectedMode = index;
        refreshModeTabs();
    }

    /**
     * Re-derives everything that depends on the hardware code and then redraws the whole screen.
     * Many steps read delayRange, so they must run after the switch below sets it.
     */
    public void refreshDelayRange() {
        if (SystemState.getInstance().getHwCode() == 0xB1
                || SystemState.getInstance().getHwCode() == 0xB4
                || SystemState.getInstance().getHwCode() == 0xB7) {
            // Channel 6 is labelled CH5/6 only on 0xB1, 0xB4 and 0xB7. 0x0D and 0x12 also share
            // slot 4 for that channel but keep the CH7/8 label.
            channelViews[6].setLabel("CH5/6");
        } else {
            channelViews[6].setLabel("CH7/8");
        }

        // Picks the step count for balance and fade: 0xA4 gets 30, 0xB3 to 0xB8 get 16, and every
        // other code gets 14. The end labels show half of that each way, so 16 steps run from -8
        // to +8.
        switch (SystemState.getInstance().getHwCode()) {
            case 0xA4:
                SystemState.getInstance().delayRange = 30;
                SystemState.getInstance().delayRate = 30.0;
                leftLabels[0].setText("-15");
                leftLabels[1].setText("-15");
                rightLabels[0].setText("+15");
                rightLabels[1].setText("+15");
                break;
            case 0xB3:
            case 0xB4:
            case 0xB5:
            case 0xB6:
            case 0xB7:
            case 0xB8:
                SystemState.getInstance().delayRange = 16;
                SystemState.getInstance().delayRate = 16.0;
                leftLabels[0].setText("-8");
                leftLabels[1].setText("-8");
                rightLabels[0].setText("+8");
                rightLabels[1].setText("+8");
                break;
            default:
                SystemState.getInstance().delayRange = 14;
                SystemState.getInstance().delayRate = 14.0;
                leftLabels[0].setText("-7");
                leftLabels[1].setText("-7");
                rightLabels[0].setText("+7");
                rightLabels[1].setText("+7");
                break;
        }

        balanceSeekBars[0].setMax(SystemState.getInstance().delayRange);
        balanceSeekBars[1].setMax(SystemState.getInstance().delayRange);
        // Only codes 0x12 and 0x13 offer the second mode. Every other code is forced back to mode
        // 0 and the tab row is removed.
        if (SystemState.getInstance().getHwCode() == 0x12
                || SystemState.getInstance().getHwCode() == 0x13) {
            modeTabLayout.setVisibility(View.VISIBLE);
        } else {
            selectMode(0);
            modeTabLayout.setVisibility(View.GONE);
        }

        updateTrackVisibility();

        // Router indexes are refreshed for the first stepSize channels, while delays are redrawn
        // for channels 0 to 6.
        for (int i = 0; i < SignalLevelTable.stepSize; i++) {
            refreshChannelValue(i);
        }
        refreshChannelSelection();
        for (int i = 0; i < 7; i++) {
            refreshChannel(i);
        }
        refreshUnitLabel();
        refreshModeTabs();
        refreshPositionLabel();
        refreshSizeLabel();
        refreshBalanceLabels();
    }

    /**
     * In mode 1 on 0x12 or 0x13, tracks 4 to 6 are removed from the layout. In mode 0, track 6 is
     * shown, and tracks 4 and 5 are hidden but keep their space on 0xB1, 0xB4 and 0xB7. Mode 1 on
     * any other code changes nothing, but refreshDelayRange resets those codes to mode 0 before
     * calling this.
     */
    private void updateTrackVisibility() {
        int hwCode = SystemState.getInstance().getHwCode();
        if (selectedMode == 1) {
            if (hwCode == 0x12 || hwCode == 0x13) {
                trackLayouts[4].setVisibility(View.GONE);
                trackLayouts[5].setVisibility(View.GONE);
                trackLayouts[6].setVisibility(View.GONE);
            }
        } else {
            trackLayouts[6].setVisibility(View.VISIBLE);
            if (SystemState.getInstance().getHwCode() == 0xB1
                    || SystemState.getInstance().getHwCode() == 0xB4
                    || SystemState.getInstance().getHwCode() == 0xB7) {
                trackLayouts[4].setVisibility(View.INVISIBLE);
                trackLayouts[5].setVisibility(View.INVISIBLE);
            } else {
                trackLayouts[4].setVisibility(View.VISIBLE);
                trackLayouts[5].setVisibility(View.VISIBLE);
            }
        }
    }
}
