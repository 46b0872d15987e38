/*
 * Drives a screen of ten key icons, a two-way mode switch held in SystemState.switchMode, and
 * confirm and delete controls. A click sends at most one packet through DataDecoder and rewrites
 * the info line. A key click maps its icon index through SWITCH_KEY_CODES to a code, stores both
 * in selectedIndex and selectedKey, and sends buildCommand0 with that code. onKeyRead,
 * onDeleteDone and onDownloadDone are not called here and only update the view; onKeyRead checks
 * SystemState.readKeyCode against the stored code. updateModeUi enables the key, confirm and
 * delete controls only in mode 1.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;

public class SwitchSettingFragment extends Fragment {
    /**
     * Set together by each key click and read back by onKeyRead, which compares against
     * SystemState.readKeyCode and picks the layout to highlight.
     */
    private int selectedKey, selectedIndex;

    TextView swiText, swcText, infoText, modeSwitchText;
    ImageView swiIcon, swcIcon, confirmIcon, deleteIcon;
    TextView confirmText, deleteText;
    ImageView[] keyIcons;
    LinearLayout[] keyLayouts;
    private static final int[] SWITCH_ICON_IDS = {
            R.id.iv_swi_call_off,    // 0 CALL OFF
            R.id.iv_swi_call_on,     // 1 CALL ON
            R.id.iv_swi_power,       // 2 POWER
            R.id.iv_swi_mute,        // 3 MUTE
            R.id.iv_swi_play_pause,  // 4 PLAY/PAUSE
            R.id.iv_swi_prev,        // 5 PRE
            R.id.iv_swi_next,        // 6 NEXT
            R.id.iv_swi_src,         // 7 SRC
            R.id.iv_swi_vol_add,     // 8 +
            R.id.iv_swi_vol_sub      // 9 -
    };

    /**
     * Indexed like SWITCH_ICON_IDS, so the layout ids are not in numeric order: icon index 0
     * highlights layout_swc_10, and index 2 highlights layout_swc_1.
     */
    private static final int[] SWITCH_LAYOUT_IDS = {
            R.id.layout_swc_10,
            R.id.layout_swc_2,
            R.id.layout_swc_1,
            R.id.layout_swc_4,
            R.id.layout_swc_6,
            R.id.layout_swc_5,
            R.id.layout_swc_7,
            R.id.layout_swc_9,
            R.id.layout_swc_8,
            R.id.layout_swc_3
    };

    /**
     * Also indexed like SWITCH_ICON_IDS. For example, a click on the play/pause icon at index 4
     * sends code 21, and the same index picks the key name from R.array.swi_key.
     */
    public static final int[] SWITCH_KEY_CODES = {
            8,   // index 0
            7,   // index 1
            11,  // index 2
            1,   // index 3
            21,  // index 4
            3,   // index 5
            2,   // index 6
            0,   // index 7
            4,   // index 8
            5    // index 9
    };

    private void bindViews(View view) {
        infoText = view.findViewById(R.id.tv_swi_info);

        modeSwitchText = view.findViewById(R.id.tv_swi_swc);
        modeSwitchText.setOnClickListener(clickListener);
        swiText = view.findViewById(R.id.tv_swi);
        swiText.setOnClickListener(clickListener);
        swcText = view.findViewById(R.id.tv_swc);
        swcText.setOnClickListener(clickListener);
        swcIcon = view.findViewById(R.id.iv_swc);
        swiIcon = view.findViewById(R.id.iv_swi);

        // keyIcons and keyLayouts are used with the same index, so the two id arrays must stay the
        // same length; updateModeUi loops over keyIcons but indexes keyLayouts.
        keyIcons = new ImageView[SWITCH_ICON_IDS.length];
        for (int i = 0; i < keyIcons.length; i++) {
            keyIcons[i] = view.findViewById(SWITCH_ICON_IDS[i]);
            keyIcons[i].setOnClickListener(clickListener);
        }

        keyLayouts = new LinearLayout[SWITCH_LAYOUT_IDS.length];
        for (int i = 0; i < keyLayouts.length; i++) {
            keyLayouts[i] = view.findViewById(SWITCH_LAYOUT_IDS[i]);
        }
        confirmIcon = view.findViewById(R.id.iv_swi_confirm);
        confirmIcon.setOnClickListener(clickListener);
        deleteIcon = view.findViewById(R.id.iv_swi_del);
        deleteIcon.setOnClickListener(clickListener);
        confirmText = view.findViewById(R.id.tv_swi_confirm);
        confirmText.setOnClickListener(clickListener);
        deleteText = view.findViewById(R.id.tv_swi_del);
        deleteText.setOnClickListener(clickListener);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swi, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Matches the clicked icon by identity; a key icon then falls through the else-if
            // chain below without matching any branch.
            for (int i = 0; i < SWITCH_ICON_IDS.length; i++) {
                if (v == keyIcons[i]) {
                    selectedIndex = i;
                    selectedKey = SWITCH_KEY_CODES[selectedIndex];

                    // The code is sent at once, and the info line shows a reading message until
                    // onKeyRead finds a match.
                    DataDecoder.getInstance().sendPacket(
                            PacketBuilder.buildCommand0(selectedKey)
                    );

                    // The key name comes from R.array.swi_key at the same index, so that array
                    // needs at least ten entries.
                    infoText.setText(getResources().getString(R.string.swi_reading) + " " + getResources().getStringArray(R.array.swi_key)[selectedIndex]);
                    // The pressed key is highlighted before any reply, and highlights from earlier
                    // presses stay set until onDeleteDone or a switch to mode 0 clears them.
                    keyLayouts[selectedIndex].setSelected(true);
                }
            }

            // Confirm and delete each have an icon and a text that share one branch; all four stay
            // disabled while switchMode is 0.
            if (v == confirmIcon || v == confirmText) {
                DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildVersionQuery()
                );
                infoText.setText(getResources().getString(R.string.swi_downloading));
            } else if (v == deleteIcon || v == deleteText) {
                DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildStatusQuery()
                );
                infoText.setText(getResources().getString(R.string.swi_deleting));
            } else if (v == modeSwitchText) {
                // Toggles the mode: 0 becomes 1, and any other value becomes 0. SystemState is
                // written before the packet, so the packet and updateModeUi read the same mode.
                if (SystemState.getInstance().switchMode == 0) {
                    SystemState.getInstance().switchMode = 1;
                } else {
                    SystemState.getInstance().switchMode = 0;
                }
                DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildQuerySubcommand4(SystemState.getInstance().switchMode)
                );
                updateModeUi();
                infoText.setText("");
            } else if (v == swiText) {
                // Returns without sending anything when mode 0 is already set, leaving the info
                // line as it was; the swcText branch does the same for mode 1.
                if (SystemState.getInstance().switchMode == 0) return;
                SystemState.getInstance().switchMode = 0;
                DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildQuerySubcommand4(SystemState.getInstance().switchMode)
                );
                updateModeUi();
                infoText.setText("");
            } else if (v == swcText) {
                if (SystemState.getInstance().switchMode == 1) return;
                SystemState.getInstance().switchMode = 1;
                DataDecoder.getInstance().sendPacket(
                        PacketBuilder.buildQuerySubcommand4(SystemState.getInstance().switchMode)
                );
                updateModeUi();
                infoText.setText("");
            }
        }

    };

    public void updateModeUi() {
        // Mode 0 disables every key, confirm and delete control and clears the key highlights; any
        // other value enables them but does not restore the highlights.
        if (SystemState.getInstance().switchMode == 0) { // SWI 模式
            modeSwitchText.setText("SWI");
            swiText.setSelected(true);
            swiIcon.setSelected(true);
            swcText.setSelected(false);
            swcIcon.setSelected(false);

            // 禁用 key
            for (int i = 0; i < keyIcons.length; i++) {
                keyIcons[i].setEnabled(false);
                keyLayouts[i].setSelected(false);
            }
            confirmIcon.setEnabled(false);
            deleteIcon.setEnabled(false);
            confirmText.setEnabled(false);
            deleteText.setEnabled(false);

        } else { // SWC 模式
            modeSwitchText.setText("SWC");
            swiText.setSelected(false);
            swiIcon.setSelected(false);
            swcText.setSelected(true);
            swcIcon.setSelected(true);

            // 启用 key
            for (int i = 0; i < keyIcons.length; i++) {
                keyIcons[i].setEnabled(true);
            }
            confirmIcon.setEnabled(true);
            deleteIcon.setEnabled(true);
            confirmText.setEnabled(true);
            deleteText.setEnabled(true);
        }
    }

    public void onKeyRead() {
        // Reacts only when readKeyCode equals the code of the last key pressed. For example, a
        // press on index 4 sends 21, and only a read of 21 shows the success text naming that key.
        if (selectedKey == SystemState.getInstance().readKeyCode) {
            keyLayouts[selectedIndex].setSelected(true);
            infoText.setText(getResources().getString(R.string.swi_read) + " " + getResources().getStringArray(R.array.swi_key)[selectedIndex] + " " + getResources().getString(R.string.swi_successful));
        }
    }

    public void onDeleteDone() {
        // Clears every key highlight before showing the delete result.
        for (int i = 0; i < keyLayouts.length; i++) {
            keyLayouts[i].setSelected(false);
        }
        infoText.setText(getResources().getString(R.string.swi_delete_successful));
    }

    public void onDownloadDone() {
        // Only updates the info line; key highlights are left as they are.
        infoText.setText(getResources().getString(R.string.swi_downloading_successful));
    }
}
