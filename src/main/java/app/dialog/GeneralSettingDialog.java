/*
 * A dialog for adjusting one integer, chosen by mode: gain, delay or distance. The value changes
 * either when the user drags the seek bar or while the minus or plus button is held, which runs a
 * ValueRamp. Both paths store the value in that mode's field, redraw the labels in derived units
 * and push the result to the GeneralSettingListener at once. Mode, values, titles and listener are
 * set before the dialog is shown. onResume then sizes the seek bar and fills the labels through
 * refreshSeekBar.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.db.deaf_bonce_application.R;

import app.bt.command.SystemState;
import app.log.Logger;
import app.ramp.RampListener;
import app.ramp.ValueRamp;

public class GeneralSettingDialog extends DialogFragment {
    /**
     * Ramp driven by the minus and plus buttons. Its bounds and start value are reset from the
     * current mode on every press.
     */
    private ValueRamp delayController;
    private Button subButton;
    private Button addButton;
    private SeekBar seekBar;
    private GeneralSettingListener listener;
    /**
     * Raw seek bar positions, one per mode. While the dialog is shown, only the field for the
     * current mode changes.
     */
    private int gainValue;
    private int delayValue;
    private int distanceValue;
    private int mode;
    private TextView gainLabel;
    private TextView delayMsLabel;
    private TextView delayMmLabel;
    private TextView delayInchLabel;
    private TextView titleView;
    private TextView titleChineseView;
    private LinearLayout layoutDelay;
    private LinearLayout layoutGain;
    private String titleChinese;
    private String titleText;
    /**
     * Reacts only to user drags. Progress set in code by refreshSeekBar or by the ramp arrives
     * with fromUser false, and the ramp listener dispatches on its own, so each change reaches the
     * listener once.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser) {
                if(mode == 0) {
                    gainValue = progress;
                } else if(mode == 1) {
                    delayValue = progress;
                } else if(mode == 2) {
                    distanceValue = progress;
                }
                updateLabels();
                dispatchValue();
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
     * On press, the ramp is bounded to the same range the seek bar uses for the mode and seeded
     * with the current value, so holding a button continues from where the bar stands. Release or
     * cancel stops it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(view == subButton || view == addButton) {
                    if(mode == 0) {
                        delayController.setMin(0);
                        delayController.setMax(60);
                        delayController.setValue(gainValue);
                    } else if(mode == 1) {
                        delayController.setMin(0);
                        delayController.setMax(960);
                        delayController.setValue(delayValue);
                    } else if(mode == 2) {
                        delayController.setMin(0);
                        int hwCode = SystemState.getInstance().getHwCode();
                        // hardware codes 161 and 163 allow a longer range
                        if(hwCode == 161 || hwCode == 163) {
                            delayController.setMax(200);
                        } else {
                            delayController.setMax(180);
                        }
                        delayController.setValue(distanceValue);
                    }

                    // The minus button starts the ramp with 1 and the plus button with 0.
                    if(view == subButton) {
                        delayController.start(1);
                    } else {
                        delayController.start(0);
                    }
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                if(view == subButton || view == addButton) {
                    delayController.stop();
                }
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture never delivers ACTION_UP, so the ramp is stopped here as
                // well; otherwise it would keep changing the value.
                if(view == subButton || view == addButton) {
                    delayController.stop();
                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }
    };

    /**
     * Each ramp step stores the value for the current mode and moves the bar to match. That
     * setProgress call is not from the user, so this listener updates the labels and dispatches
     * the value itself.
     */
    private RampListener rampListener = new RampListener() {
        @Override
        public void onValueChanged(int value) {
            if(mode == 0) {
                gainValue = value;
                seekBar.setProgress(gainValue);
            } else if(mode == 1) {
                delayValue = value;
                seekBar.setProgress(delayValue);
            } else if(mode == 2) {
                distanceValue = value;
                seekBar.setProgress(distanceValue);
            }
            updateLabels();
            dispatchValue();
        }
    };

    /**
     * Note that tv_title_ch gets the English title and tv_title gets the Chinese one.
     */
    private void initViews(View view) {
        Logger.log("GeneralSettingDialog", "delaySettingDialogInit");
        titleView = view.findViewById(R.id.tv_title_ch);
        titleView.setText(titleText);
        titleChineseView = view.findViewById(R.id.tv_title);
        titleChineseView.setText(titleChinese);
        subButton = view.findViewById(R.id.btn_sub);
        subButton.setOnTouchListener(touchListener);
        addButton = view.findViewById(R.id.btn_add);
        addButton.setOnTouchListener(touchListener);
        layoutDelay = view.findViewById(R.id.layout_delay_text);
        layoutGain = view.findViewById(R.id.layout_gain_text);
        gainLabel = view.findViewById(R.id.tv_gain);
        delayMsLabel = view.findViewById(R.id.tv_delay_ms);
        delayMmLabel = view.findViewById(R.id.tv_delay_mm);
        delayInchLabel = view.findViewById(R.id.tv_delay_inch);
        seekBar = view.findViewById(R.id.seekbar_dialog);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        delayController = new ValueRamp();
        delayController.setListener(rampListener);
    }

    /**
     * Sends the current mode's value to the listener, which must already be set. Delay steps are
     * converted to microseconds at 1000/48 per step: 960 steps give 20000, and 5 steps give
     * 104.17, which rounds to 104.
     */
    private void dispatchValue() {
        if(mode == 0) {
            listener.applyGain(gainValue);
        } else if(mode == 1) {
            double value = delayValue * 1000.0 / 48.0;
            int delay = (int) Math.round(value);
            listener.applyDelayUs(delay);
        } else if(mode == 2) {
            listener.applyDistance(distanceValue);
        }
    }

    /**
     * Writes the derived readouts for the current mode. For a mode outside 0 to 2, no label
     * changes.
     */
    private void updateLabels() {
        if(mode == 0) {
            gainLabel.setText(String.format("%d", gainValue));
        } else if(mode == 1) {
            // Delay mode starts from the same rounded microseconds the listener receives. It shows
            // milliseconds, then centimetres at 0.0346 per microsecond. For 960 steps: 20000
            // microseconds gives 20.000MS, 20000*346/100/100 = 692.00CM, and 692*0.3937 =
            // 272.44INCH.
            double value = delayValue * 1000.0 / 48.0;
            double ms =  (double)Math.round(value) / 1000;
            double cm = (double) Math.round(value) * 346 / 100 / 100;
            double inch = cm * 0.3937;
            delayMsLabel.setText(String.format("%.3fMS", ms));
            delayMmLabel.setText(String.format("%.2fCM", cm));
            delayInchLabel.setText(String.format("%.2fINCH", inch));
        } else if(mode == 2) {
            // Distance mode works from the raw value. For 100: 10.0 ms, 100*34/10 = 340 cm, and
            // (int)(340*0.393) = 133 inches, with both integers truncated. The units come from
            // string resources, so the fragment must be attached to a context.
            double value = distanceValue * 34.0 / 10.0;
            double ms = distanceValue / 10.0;
            int cm = (int)value;
            int inch = (int)(cm * 0.393);
            String unitMs = getContext().getString(R.string.delay_unit_ms);
            String unitCm = getContext().getString(R.string.delay_unit_cm);
            String unitInch = getContext().getString(R.string.delay_unit_inch);
            delayMsLabel.setText(String.format("%.1f%s", ms, unitMs));
            delayMmLabel.setText(String.format("%d%s", cm, unitCm));
            delayInchLabel.setText(String.format("%d%s", inch, unitInch));
        }
    }

    /**
     * The setters only store values. These reach the bar and labels on the next refreshSeekBar,
     * which onResume calls.
     */
    public void setDistance(int value) {
        distanceValue = value;
    }

    /**
     * Titles are read once in initViews, so they must be set before the view is created. The
     * Chinese title is the first argument.
     */
    public void setTitles(String ch, String en) {
        titleChinese = ch;
        titleText = en;
    }

    public void setGain(int value) {
        gainValue = value;
    }

    public void setDelay(int value) {
        delayValue = value;
    }

    public void setListener(GeneralSettingListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {//0:gain  1:delay  2:distance
        this.mode = mode;
    }

    /**
     * Sizes the bar to the mode's range and shows its value. The gain box is visible only in mode
     * 0 and the delay box in modes 1 and 2; INVISIBLE keeps their space in the layout. These
     * maximums match the ramp bounds in touchListener, so bar and ramp agree. It touches the
     * views, so call it only after onCreateView.
     */
    public void refreshSeekBar() {
        if(mode == 0) {
            seekBar.setMax(60);
            seekBar.setProgress(gainValue);
            layoutGain.setVisibility(View.VISIBLE);
            layoutDelay.setVisibility(View.INVISIBLE);
        } else if(mode == 1) {
            seekBar.setMax(960);
            seekBar.setProgress(delayValue);
            layoutGain.setVisibility(View.INVISIBLE);
            layoutDelay.setVisibility(View.VISIBLE);
        } else if(mode == 2) {
            int hwCode = SystemState.getInstance().getHwCode();
            if(hwCode == 161 || hwCode == 163) {
                seekBar.setMax(200);
            } else {
                seekBar.setMax(180);
            }
            seekBar.setProgress(distanceValue);
            layoutGain.setVisibility(View.INVISIBLE);
            layoutDelay.setVisibility(View.VISIBLE);
        }
        updateLabels();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost its listener and mode, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_general_setting, container, false);
        // Window features must be requested before the dialog's content view is set, which happens
        // after onCreateView returns.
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
        Logger.log("GeneralSettingDialog", "onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.log("GeneralSettingDialog", "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the mode and values set before showing, and reapplies them each time the dialog
        // resumes.
        refreshSeekBar();
    }
}
