/*
 * Android fragment showing seven step bars for radio settings. Each bar change writes the new
 * value into the SystemState singleton, builds a setting command from a SettingMsg code with
 * PacketBuilder and sends it through the DataDecoder instance. The pty bar can also open a
 * ListViewDialog picker, whose listener fills it from a string array and sends the chosen position
 * the same way. refreshControls copies singleton values back into the bars and sets their
 * visibility. bindViews, run from onCreateView, must come before any listener call or
 * refreshControls, because the bar fields stay null until then.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.dialog.ListViewDialog;
import app.dialog.PickerListener;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

public class RadioSettingsFragment extends Fragment {

   private StepBtnLinerLayout regionalBar;
   private StepBtnLinerLayout rdsBar;
   private StepBtnLinerLayout taBar;
   private StepBtnLinerLayout afBar;
   private StepBtnLinerLayout eonBar;
   private  StepBtnLinerLayout piRegionalBar;
    private StepBtnLinerLayout ptyBar;

    /**
     * Fetched when the fragment is constructed; every outgoing packet passes through sendMessage
     * to this instance.
     */
    DataDecoder radioLink = DataDecoder.getInstance();




    // Selection dialog

    private ListViewDialog pickerDialog;
    /**
     * Only mode 0 is handled. With any other mode, onEmpty adds nothing and onItemSelected only
     * dismisses the dialog.
     */
    private int pickerMode;

    /**
     * One listener serves all seven bars and dispatches on the view id. Each case stores the value
     * in SystemState before building the packet from that field, so the sent value always equals
     * the new value.
     */
    StepBtnLinerLayout.OnValueChangeListener valueChangeListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int value, String text, String[] itemArray, StepBtnLinerLayout sbll) {
            int sbId = sbll.getId();
            switch(sbId) {
                case R.id.sbll_regional:
                    SystemState.getInstance().regionalValue = value;
                    sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_REGIONAL.getCode(), SystemState.getInstance().regionalValue));
                    break;
                case R.id.sbll_rds:
                    SystemState.getInstance().rdsValue = value;
                    sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_RDS_ON_OFF.getCode(), SystemState.getInstance().rdsValue));
                    // Value 0 hides the five dependent bars with GONE, which removes their layout
                    // space; any other value shows them. refreshControls applies the same rule.
                    int gone = View.GONE;
                    int visible = View.VISIBLE;
                    if(SystemState.getInstance().rdsValue == 0) {
                        taBar.setVisibility(gone);
                        afBar.setVisibility(gone);
                        eonBar.setVisibility(gone);
                        piRegionalBar.setVisibility(gone);
                        ptyBar.setVisibility(gone);
                    }
                    else {
                        taBar.setVisibility(visible);
                        afBar.setVisibility(visible);
                        eonBar.setVisibility(visible);
                        piRegionalBar.setVisibility(visible);
                        ptyBar.setVisibility(visible);
                    }
                    break;
                case R.id.sbll_ta:
                    SystemState.getInstance().taValue = value;
                    sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_TA_ON_OFF.getCode(), SystemState.getInstance().taValue));
                    break;
                case R.id.sbll_af:
                    SystemState.getInstance().afValue = value;
                    sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_AF_ON_OFF.getCode(), SystemState.getInstance().afValue));
                    break;
                case R.id.sbll_eon:
                    SystemState.getInstance().eonValue = value;
                    sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_EON_ON_OFF.getCode(), SystemState.getInstance().eonValue));
                    break;
                case R.id.sbll_pi_regioal:
                    SystemState.getInstance().piRegionalValue = value;
                    sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_PI_REGIOAL_ON_OFF.getCode(), SystemState.getInstance().piRegionalValue));
                    break;
                case R.id.sbll_pty:
                    SystemState.getInstance().ptyValue = value;
                    sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_PTY_ITEM.getCode(), SystemState.getInstance().ptyValue));
                    break;
            }
        }

        @Override
        public void onValueClick(StepBtnLinerLayout sbll) {
            int sbId = sbll.getId();
            switch (sbId) {
                case R.id.sbll_pty:
                    showPicker(0);
                    break;
            }
        }
    };
    /**
     * Clearing the field makes the next showPicker build a fresh dialog and attach the listener to
     * it again.
     */
    private void dismissPicker() {
        if (pickerDialog != null) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }
    }

    /**
     * The mode is stored before the dialog shows, because onEmpty and onItemSelected read it
     * to decide what to fill and send.
     */
    private void showPicker(int mode) {
        pickerMode = mode;
        if (pickerDialog == null) {
            pickerDialog = new ListViewDialog();
            pickerDialog.setListener(pickerListener);
        }
        // The isAdded check stops the same dialog instance from being shown a second time while it
        // is already attached.
        if (!pickerDialog.isAdded()) {
            pickerDialog.show(getParentFragmentManager(), "dialog_style");
        }
    }

    PickerListener pickerListener = new PickerListener() {
        @Override
        public void onEmpty() {
            // In mode 0 this sets the title and adds one item per entry of pty_array, using the
            // array index as the item id. That index is later sent as ptyValue.
            if (pickerMode == 0) {
                pickerDialog.setTitle(getResources().getString(R.string.pty));
                for(int i =0; i<getResources().getStringArray(R.array.pty_array).length; i++) {
                    pickerDialog.addItem(i, getResources().getStringArray(R.array.pty_array)[i]);
                }

            }

        }


        @Override
        public void onItemSelected(int position) {
            // The picked position becomes ptyValue and is sent before ptyBar.setValue updates the
            // bar. The dialog is dismissed in every mode.
            if (pickerMode == 0) {
                SystemState.getInstance().ptyValue = position;
                sendMessage(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_PTY_ITEM.getCode(), SystemState.getInstance().ptyValue));
                ptyBar.setValue(SystemState.getInstance().ptyValue);
            }
            dismissPicker();
        }

    };

    public RadioSettingsFragment() {
        // Required empty public constructor
    }
    /**
     * Pushes each SystemState value into its bar, then decides visibility. It needs bindViews to
     * have run, or the bar fields are null.
     */
    public void refreshControls() {
        regionalBar.setValue(SystemState.getInstance().regionalValue);
        rdsBar.setValue(SystemState.getInstance().rdsValue);
        taBar.setValue(SystemState.getInstance().taValue);
        afBar.setValue(SystemState.getInstance().afValue);
        eonBar.setValue(SystemState.getInstance().eonValue);
        piRegionalBar.setValue(SystemState.getInstance().piRegionalValue);
        ptyBar.setValue(SystemState.getInstance().ptyValue);

         // For the six listed hardware codes, all RDS bars, including rds itself, are hidden
         // whatever rdsValue holds. For example, code 0xb3 hides six bars and leaves only regional
         // visible. Any other code shows the rds bar and lets rdsValue decide the other five.
         if(SystemState.getInstance().getHwCode() == 0xa2 ||
                 SystemState.getInstance().getHwCode() == 0xb6 ||
                 SystemState.getInstance().getHwCode() == 0xb0 ||
                 SystemState.getInstance().getHwCode() == 0xb1 ||
                 SystemState.getInstance().getHwCode() == 0xb3 ||
                 SystemState.getInstance().getHwCode() == 0xb4
         ) {
             rdsBar.setVisibility(View.GONE);
             taBar.setVisibility(View.GONE);
             afBar.setVisibility(View.GONE);
             eonBar.setVisibility(View.GONE);
             piRegionalBar.setVisibility(View.GONE);
             ptyBar.setVisibility(View.GONE);
         }
        else {
             rdsBar.setVisibility(View.VISIBLE);
             if(SystemState.getInstance().rdsValue == 0) {
                 taBar.setVisibility(View.GONE);
                 afBar.setVisibility(View.GONE);
                 eonBar.setVisibility(View.GONE);
                 piRegionalBar.setVisibility(View.GONE);
                 ptyBar.setVisibility(View.GONE);
             }
             else {
                 taBar.setVisibility(View.VISIBLE);
                 afBar.setVisibility(View.VISIBLE);
                 eonBar.setVisibility(View.VISIBLE);
                 piRegionalBar.setVisibility(View.VISIBLE);
                 ptyBar.setVisibility(View.VISIBLE);
             }
         }
    }
    /**
     * Passes the bytes unchanged to radioLink.sendPacket; every send in this fragment goes through
     * here.
     */
    public void sendMessage(byte[] data){
        radioLink.sendPacket(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_radio_settings, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Binds the step bars from the inflated layout and attaches the shared listener.
     */
    public void bindViews(View rootView) {
        getActivity();



        // If an id is missing from the layout, findViewById returns null and the listener setup
        // below throws a NullPointerException.
        regionalBar = (StepBtnLinerLayout)rootView.findViewById(R.id.sbll_regional);
        rdsBar = (StepBtnLinerLayout)rootView.findViewById(R.id.sbll_rds);
        taBar = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_ta);
        afBar = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_af);
        eonBar = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_eon);
        piRegionalBar = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_pi_regioal);
        ptyBar = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_pty);




        // All bars share one listener that dispatches by id, so a new bar also needs a case in
        // onValueChanged.
        regionalBar.setOnValueChangeListener(valueChangeListener);
        rdsBar.setOnValueChangeListener(valueChangeListener);
        taBar.setOnValueChangeListener(valueChangeListener);
        afBar.setOnValueChangeListener(valueChangeListener);
        eonBar.setOnValueChangeListener(valueChangeListener);
        piRegionalBar.setOnValueChangeListener(valueChangeListener);
        ptyBar.setOnValueChangeListener(valueChangeListener);
    }
}
