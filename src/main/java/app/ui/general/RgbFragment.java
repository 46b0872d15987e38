/*
 * Drives the device's RGB lighting screen. It binds the colour, profile, mode and display-mode
 * buttons, four step bars and three custom-colour seek bars. On each user action it writes the
 * choice into the shared SystemState singleton, sends a packet built by PacketBuilder through
 * DataDecoder, and then redraws through refreshUi. refreshUi reads only SystemState, choosing
 * which sections show from the hardware code, rgbDynamic and rgbMode. bindViews must run before
 * any listener or refreshUi fires, because they use the arrays it fills.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

public class RgbFragment extends Fragment {

    private String TAG;

    /**
     * Every outgoing packet goes through this instance via sendBytes.
     */
    DataDecoder deviceLink;

    public RgbFragment() {
        TAG = this.getClass().getSimpleName();
        deviceLink = DataDecoder.getInstance();
        SystemState.getInstance();
    }

    /**
     * Index i of colorLayouts and colorButtons follows colorButtonIds, so 0 is the auto button and
     * 1 to 7 are the fixed colours. That index is the colour number stored in state and sent to
     * the device.
     */
    LinearLayout[] colorLayouts;
    ImageButton[] colorButtons;
    TextView[] rgbModeTexts;
    TextView[] rgbDisplayModeTexts;
    /**
     * Seven entries: indices 0 to 4 are profiles 1 to 5, 5 is auto and 6 is custom. refreshUi
     * removes the cover over the custom controls only for index 6.
     */
    LinearLayout[] profileLayouts;
    ImageButton[] profileButtons;
    LinearLayout dynamicLayout;
    LinearLayout displayModeLayout;
    RelativeLayout displayLayout;
    StepBtnLinerLayout rgbDisplayBar;
    RelativeLayout itemLayout;
    RelativeLayout modeLayout;
    StepBtnLinerLayout itemBar;
    StepBtnLinerLayout modeBar;
    LinearLayout profilesLayout;
    LinearLayout colorsLayout;
    FrameLayout customLayout;
    View coverView;
    StepBtnLinerLayout profileBar;
    /**
     * Index 0 is red, 1 is green and 2 is blue, the same order as SystemState.customColor.
     */
    TextView[] valueTexts;
    SeekBar[] seekBars;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view for the framework to attach.
        View view = inflater.inflate(R.layout.fragment_rgb, container, false);
        bindViews(view);

        return view;
    }

    /**
     * The loops in bindViews use fixed counts of 8, 7 and 3, so each id array must keep that many
     * entries, or binding throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] colorLayoutIds = {R.id.layout_color_1, R.id.layout_color_2, R.id.layout_color_3, R.id.layout_color_4, R.id.layout_color_5, R.id.layout_color_6, R.id.layout_color_7, R.id.layout_color_8};
    private static final int[] colorButtonIds = {R.id.btn_auto, R.id.btn_red, R.id.btn_green, R.id.btn_blue, R.id.btn_yellow, R.id.btn_cyan, R.id.btn_fuchsine, R.id.btn_white};
    private static final int[] profileLayoutIds = {R.id.layout_color_profile_1, R.id.layout_color_profile_2, R.id.layout_color_profile_3, R.id.layout_color_profile_4, R.id.layout_color_profile_5, R.id.layout_color_profile_auto, R.id.layout_color_profile_custom};
    private static final int[] profileButtonIds = {R.id.btn_profile_1, R.id.btn_profile_2, R.id.btn_profile_3, R.id.btn_profile_4, R.id.btn_profile_5, R.id.btn_profile_auto, R.id.btn_profile_custom};
    private static final int[] rgbModeIds = {R.id.tv_rgb_mode_1, R.id.tv_rgb_mode_2, R.id.tv_rgb_mode_3};
    private static final int[] rgbDisplayModeIds = {R.id.tv_rgb_display_mode_1, R.id.tv_rgb_display_mode_2, R.id.tv_rgb_display_mode_3};
    private static final int[] valueTextIds = {R.id.tv_red_value, R.id.tv_green_value, R.id.tv_blue_value};
    private static final int[] seekBarIds = {R.id.seekbar_red, R.id.seekbar_green, R.id.seekbar_blue};

    /**
     * Looks up every control and wires the shared listeners. It does not call refreshUi, so the
     * controls show their layout defaults until refreshUi runs.
     */
    public void bindViews(View view) {

        getActivity();

        colorLayouts = new LinearLayout[8];
        colorButtons = new ImageButton[8];

        for (int i = 0; i < 8; i++) {
            colorLayouts[i] = view.findViewById(colorLayoutIds[i]);
            colorButtons[i] = view.findViewById(colorButtonIds[i]);
            // All buttons share one click listener, which finds the pressed button by comparing
            // the view against these arrays.
            colorButtons[i].setOnClickListener(clickListener);
        }

        profileLayouts = new LinearLayout[7];
        profileButtons = new ImageButton[7];

        for (int i = 0; i < 7; i++) {
            profileLayouts[i] = view.findViewById(profileLayoutIds[i]);
            profileButtons[i] = view.findViewById(profileButtonIds[i]);
            profileButtons[i].setOnClickListener(clickListener);
        }

        rgbModeTexts = new TextView[3];

        for (int i = 0; i < 3; i++) {
            rgbModeTexts[i] = view.findViewById(rgbModeIds[i]);
            rgbModeTexts[i].setOnClickListener(clickListener);
        }

        rgbDisplayModeTexts = new TextView[3];

        for (int i = 0; i < 3; i++) {
            rgbDisplayModeTexts[i] = view.findViewById(rgbDisplayModeIds[i]);
            rgbDisplayModeTexts[i].setOnClickListener(clickListener);
        }

        dynamicLayout = view.findViewById(R.id.layout_rgb_dynamic);
        displayModeLayout = view.findViewById(R.id.layout_rgb_display_mode);
        displayLayout = view.findViewById(R.id.layout_rgb_display);
        rgbDisplayBar = view.findViewById(R.id.sbll_rgb_display);
        // The four step bars share barListener, which tells them apart by reference.
        rgbDisplayBar.setOnValueChangeListener(barListener);
        itemLayout = view.findViewById(R.id.layout_light_item);
        modeLayout = view.findViewById(R.id.layout_light_mode);
        itemBar = view.findViewById(R.id.sbll_light_item);
        itemBar.setOnValueChangeListener(barListener);
        modeBar = view.findViewById(R.id.sbll_light_mode);
        modeBar.setOnValueChangeListener(barListener);
        profilesLayout = view.findViewById(R.id.layout_rgb_profiles);
        colorsLayout = view.findViewById(R.id.layout_rgb_colors);
        customLayout = view.findViewById(R.id.layout_rgb_custom);
        coverView = view.findViewById(R.id.view_cover);
        profileBar = view.findViewById(R.id.sbll_profile_zone);
        profileBar.setOnValueChangeListener(barListener);

        // The value texts only display numbers, so they get no listener.
        valueTexts = new TextView[3];
        for (int i = 0; i < valueTexts.length; i++) {
            valueTexts[i] = view.findViewById(valueTextIds[i]);
        }


        seekBars = new SeekBar[3];
        for (int i = 0; i < seekBars.length; i++) {
            seekBars[i] = view.findViewById(seekBarIds[i]);
            // The seek bars write the custom red, green and blue channels.
            seekBars[i].setOnSeekBarChangeListener(seekListener);
        }

    }

    StepBtnLinerLayout.OnValueChangeListener barListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueClick(StepBtnLinerLayout barLin) {

        }

        @Override
        public void onValueChanged(int newValue, String newText, String[] array, StepBtnLinerLayout barLin) {
            // Each branch stores the bar's new value and then sends the matching packet built from
            // the stored state. An unknown bar returns early, so nothing is sent and refreshUi is
            // skipped.
            if (barLin == rgbDisplayBar) {
                SystemState.getInstance().rgbDisplay = newValue;
                // The colour-item packet carries the selected display plus all three display
                // colours, so switching display resends the current colours unchanged.
                sendBytes(PacketBuilder.buildColorItemCommand(SystemState.getInstance().rgbDisplay, SystemState.getInstance().displayColors[0], SystemState.getInstance().displayColors[1], SystemState.getInstance().displayColors[2]));
            } else if (barLin == itemBar) {
                SystemState.getInstance().lightItem = newValue;
                sendBytes(PacketBuilder.buildLightItemCommand(SystemState.getInstance().lightItem));
            } else if (barLin == modeBar) {
                SystemState.getInstance().lightMode = newValue;
                sendBytes(PacketBuilder.buildLightModeCommand(SystemState.getInstance().lightMode));
            } else if (barLin == profileBar) {
                SystemState.getInstance().profileZone = newValue;
                // A zone change resends the current profile together with the new zone.
                sendBytes(PacketBuilder.buildColorItemZone4Command(SystemState.getInstance().colorProfile, SystemState.getInstance().profileZone));
            } else {
                return;
            }
            refreshUi();
        }
    };

    /**
     * Highlights only the layout at colorIndex. Any index outside 0 to 7, such as the 255 that
     * refreshUi uses, clears every highlight.
     */
    public void selectColorIndex(int colorIndex) {
        for (int i = 0; i < 8; i++) {
            if (i == colorIndex) {
                colorLayouts[i].setSelected(true);
            } else {
                colorLayouts[i].setSelected(false);
            }
        }
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickedIndex = -1;

            for (int i = 0; i < 8; i++) {
                if (view == colorButtons[i]) {
                    clickedIndex = i;

                    // On hardware codes 176 to 184 the colour is stored per display, and the
                    // packet carries all three. For example, with rgbDisplay 1, pressing btn_red
                    // (index 1) sets displayColors[1] to 1. Any other code keeps a single
                    // rgbColor.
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
                            SystemState.getInstance().displayColors[SystemState.getInstance().rgbDisplay] = clickedIndex;
                            sendBytes(PacketBuilder.buildColorItemCommand(SystemState.getInstance().rgbDisplay, SystemState.getInstance().displayColors[0], SystemState.getInstance().displayColors[1], SystemState.getInstance().displayColors[2]));
                            // Colour clicks update the highlight directly instead of calling
                            // refreshUi.
                            selectColorIndex(SystemState.getInstance().displayColors[SystemState.getInstance().rgbDisplay]);
                            break;
                        default:
                            SystemState.getInstance().rgbColor = clickedIndex;
                            sendBytes(PacketBuilder.buildRgbCommand(SystemState.getInstance().rgbColor));
                            selectColorIndex(SystemState.getInstance().rgbColor);
                            break;
                    }
                    break;
                }
            }
            for (int i = 0; i < 7; i++) {
                if (view == profileButtons[i]) {
                    // The profile index 0 to 6 is sent with the zone currently held in state.
                    SystemState.getInstance().colorProfile = i;
                    sendBytes(PacketBuilder.buildColorItemZone4Command(SystemState.getInstance().colorProfile, SystemState.getInstance().profileZone));
                    refreshUi();
                }
            }
            for (int i = 0; i < 3; i++) {
                if (view == rgbModeTexts[i]) {
                    // refreshUi later indexes rgbModeTexts by rgbMode, so this value stays within
                    // 0 to 2.
                    SystemState.getInstance().rgbMode = i;
                    sendBytes(PacketBuilder.buildCommand114(SystemState.getInstance().rgbMode));
                    refreshUi();
                }
            }
            for (int i = 0; i < 3; i++) {
                if (view == rgbDisplayModeTexts[i]) {
                    // Picks the display to colour, as the display bar does.
                    SystemState.getInstance().rgbDisplay = i;
                    sendBytes(PacketBuilder.buildColorItemCommand(SystemState.getInstance().rgbDisplay, SystemState.getInstance().displayColors[0], SystemState.getInstance().displayColors[1], SystemState.getInstance().displayColors[2]));
                    refreshUi();
                }
            }
        }
    };

    /**
     * Rebuilds every control from SystemState without sending anything. The listeners call it
     * after each send so the screen matches the stored state.
     */
    public void refreshUi() {
        // When rgbDynamic is false, both the dynamic and display-mode sections are hidden and the
        // mode highlights are not refreshed.
        if (SystemState.getInstance().rgbDynamic) {
            switch (SystemState.getInstance().getHwCode()) {
                case 182:
                case 183:
                case 184:
                    // Codes 182 to 184 hide the dynamic section even when rgbDynamic is true.
                    dynamicLayout.setVisibility(View.GONE);
                    break;
                default:
                    dynamicLayout.setVisibility(View.VISIBLE);
                    break;
            }

            boolean itemModeEnb = false;

            // Only codes 179 to 184 show the light item and light mode bars.
            switch (SystemState.getInstance().getHwCode()) {
                case 179:
                case 180:
                case 181:
                case 182:
                case 183:
                case 184:
                    itemModeEnb = true;
                    break;
                default:
                    itemModeEnb = false;
                    break;
            }

            if (!itemModeEnb) {
                itemLayout.setVisibility(View.GONE);
                modeLayout.setVisibility(View.GONE);
            } else {
                itemBar.setValue(SystemState.getInstance().lightItem);
                modeBar.setValue(SystemState.getInstance().lightMode);
                itemLayout.setVisibility(View.VISIBLE);
                // When lightItem is 0 the mode bar is INVISIBLE rather than GONE, so it still
                // takes up its space in the layout.
                switch (SystemState.getInstance().lightItem) {
                    default:
                        modeLayout.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        modeLayout.setVisibility(View.INVISIBLE);
                        break;
                }
            }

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
                    // The display picker shows only while rgbMode is 0. Any mode above 0 hides it,
                    // makes the colour buttons unclickable below, and clears the colour highlight.
                    if (SystemState.getInstance().rgbMode > 0) {
                        displayModeLayout.setVisibility(View.GONE);
                    } else {
                        displayModeLayout.setVisibility(View.VISIBLE);
                        rgbDisplayBar.setValue(SystemState.getInstance().rgbDisplay);
                    }
                    break;
                default:
                    displayModeLayout.setVisibility(View.GONE);
                    break;
            }

            if (SystemState.getInstance().rgbMode > 0) {
                for (int i = 0; i < 8; i++) {
                    // With setClickable false the buttons do not deliver clicks, so clickListener
                    // sees no colour presses in these modes.
                    colorButtons[i].setClickable(false);
                }
            } else {
                for (int i = 0; i < 8; i++) {
                    colorButtons[i].setClickable(true);
                }
            }

            for (int i = 0; i < 3; i++) {
                rgbModeTexts[i].setSelected(false);
            }
            // rgbMode outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
            rgbModeTexts[SystemState.getInstance().rgbMode].setSelected(true);
        } else {
            dynamicLayout.setVisibility(View.GONE);
            displayModeLayout.setVisibility(View.GONE);
        }

        int colorIndex = 0;

        if (SystemState.getInstance().rgbDynamic) {
            if (SystemState.getInstance().rgbMode > 0) {
                // 255 matches none of the eight layouts, so selectColorIndex clears every colour
                // highlight. For example, rgbMode 2 leaves no colour selected.
                colorIndex = 255;
            } else {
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
                        colorIndex = SystemState.getInstance().displayColors[SystemState.getInstance().rgbDisplay];
                        break;
                    default:
                        colorIndex = SystemState.getInstance().rgbColor;
                        break;
                }
            }
        } else {
            // Without dynamic mode, the per-display or single colour is chosen by the same
            // hardware-code rule as the colour click handler.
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
                    colorIndex = SystemState.getInstance().displayColors[SystemState.getInstance().rgbDisplay];
                    break;
                default:
                    colorIndex = SystemState.getInstance().rgbColor;
                    break;
            }
        }

        selectColorIndex(colorIndex);

        // Although default is written first, codes 182 to 184 still reach their own case. Every
        // other code gets the display and colour sections.
        switch (SystemState.getInstance().getHwCode()) {
            default:
                displayLayout.setVisibility(View.VISIBLE);
                profilesLayout.setVisibility(View.GONE);
                colorsLayout.setVisibility(View.VISIBLE);
                customLayout.setVisibility(View.GONE);
                break;
            case 182:
            case 183:
            case 184:
                displayLayout.setVisibility(View.GONE);
                profilesLayout.setVisibility(View.VISIBLE);
                colorsLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.VISIBLE);
                profileBar.setValue(SystemState.getInstance().profileZone);
                // coverView is hidden only when colorProfile is 6, the custom profile button. Any
                // other profile shows it over the custom section.
                if (SystemState.getInstance().colorProfile == 6) {
                    coverView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                }
                break;
        }

        // A colorProfile outside 0 to 6 leaves every profile layout unselected.
        for (int i = 0; i < 7; i++) {
            if (i == SystemState.getInstance().colorProfile) {
                profileLayouts[i].setSelected(true);
            } else {
                profileLayouts[i].setSelected(false);
            }
        }

        for (int i = 0; i < 3; i++) {
            // The text shows the stored value as it is, but the seek bar moves only for values
            // below 256. For larger values the bar keeps its last position while the text shows
            // the number.
            valueTexts[i].setText(String.format("%d", SystemState.getInstance().customColor[i]));
            if(SystemState.getInstance().customColor[i]<256){
                seekBars[i].setProgress(SystemState.getInstance().customColor[i]);
            }
        }


    }

    private OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress from refreshUi also fires this callback, with fromUser false. Without
            // this check each refresh would send a packet and refresh again.
            if (fromUser) {
                for (int i = 0; i < seekBars.length; i++) {
                    if (seekBar == seekBars[i]) {
                        SystemState.getInstance().customColor[i] = progress;
                        // The custom colour packet is addressed by profileZone, not colorProfile,
                        // and carries all three channels. Every user progress change sends one
                        // packet.
                        sendBytes(PacketBuilder.buildCustomColorZone4Command(SystemState.getInstance().profileZone, SystemState.getInstance().customColor[0], SystemState.getInstance().customColor[1], SystemState.getInstance().customColor[2]));
                        refreshUi();
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Hands the bytes straight to DataDecoder.sendPacket with no checks or buffering here.
     */
    public void sendBytes(byte[] data) {
        deviceLink.sendPacket(data);
    }

}
