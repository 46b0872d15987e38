/*
 * Pairs a rotary KnobView with a progress bar and a value label, converting linearly between the
 * knob angle and an integer from 0 to maxValue. Turning the knob updates value and the bar and
 * reports to a KnobListener. setValue works the other way: it moves the bar and the knob without
 * calling the listener. style and maxValue are stored in the arguments, so a re-created fragment
 * reads them back in onCreate; style picks one of three layouts.
 */
package app.ui.general;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.ProgressBarView;

import app.log.Logger;
import pro.usura.usuraknob.KnobView;
import pro.usura.usuraknob.KnobAngleListener;

public class KnobFragment extends Fragment {
    private float currentAngle;
    private KnobView knob;
    private float maxAngle;
    private float minAngle;
    private ProgressBarView progressBar;
    private TextView valueLabel;
    private KnobListener listener;
    private int value = 0;
    /**
     * This default is used when the fragment is made without arguments.
     */
    private int maxValue = 66;
    private int layoutStyle = 0;

    @SuppressLint("ValidFragment")
    public KnobFragment(int style, int maxValue) {
        this.layoutStyle = style;
        this.maxValue = maxValue;
        // kept in the arguments, which a re-created fragment gets back
        Bundle args = new Bundle();
        args.putInt("style", style);
        args.putInt("maxValue", maxValue);
        setArguments(args);
    }

    public KnobFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            layoutStyle = getArguments().getInt("style");
            maxValue = getArguments().getInt("maxValue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Styles 1 and 2 choose alternate layouts; any other value keeps the default.
        int layoutId = R.layout.fragment_knob;
        switch (layoutStyle) {
            case 1:
                layoutId = R.layout.fragment_knob_1;
                break;
            case 2:
                layoutId = R.layout.fragment_knob_2;
                break;
        }
        View view = inflater.inflate(layoutId, container, false);
        this.valueLabel = view.findViewById(R.id.tv_knob_value);
        this.knob = view.findViewById(R.id.knob);
        this.knob.setListener(this.knobListener);
        this.progressBar = view.findViewById(R.id.progressbar_view);
        this.progressBar.setMax(this.maxValue);
        this.progressBar.setProgress(this.value);
        // The angle range is read from the knob before the first valueToAngle, which depends on
        // it. setValue relies on this having run.
        this.minAngle = this.knob.getMinAngle();
        this.maxAngle = this.knob.getMaxAngle();
        this.currentAngle = valueToAngle(this.value);
        this.knob.setCurrentAngle(this.currentAngle);
        return view;
    }

    @Override
    public void onDestroyView() {
        this.listener = null;
        super.onDestroyView();
    }

    public void setListener(KnobListener listener) {
        this.listener = listener;
    }

    /**
     * The conversion is linear and truncating. For example, with angles from 0 to 270 and maxValue
     * 66, an angle of 135 gives 33 and 134 gives 32.
     */
    private int angleToValue(float angle) {
        return (int) (((angle - this.minAngle) / (this.maxAngle - this.minAngle)) * this.maxValue);
    }

    /**
     * Inverse of angleToValue without truncation: 33 gives 135 over the same range.
     */
    private float valueToAngle(int value) {
        return ((((float) value / this.maxValue) * (this.maxAngle - this.minAngle)) + this.minAngle);
    }

    /**
     * Drives the bar and the listener from rotation; no listener set, or one cleared by onDestroyView, makes
     * this throw.
     */
    private KnobAngleListener knobListener = new KnobAngleListener() {
        @Override // pro.usura.usuraknob.KnobAngleListener
        public void onAngleChanged(float angle) {
            Logger.log("KnobFragment", "angle: " + angle);
            // The bar and the listener get the truncated value, not the raw angle.
            KnobFragment.this.value = KnobFragment.this.angleToValue(angle);
            KnobFragment.this.progressBar.setProgress(KnobFragment.this.value);
            KnobFragment.this.listener.onKnobChanged(KnobFragment.this.value);

        }
    };

    public void setValue(int value) {
        this.value = value;
        this.progressBar.setProgress(value);
        this.currentAngle = valueToAngle(this.value);
        this.knob.setCurrentAngle(this.currentAngle);
        // Redraws the knob at the new angle; the listener is not notified.
        this.knob.invalidate();
    }

    public void setValueText(String text) {
        this.valueLabel.setText(text);
    }
}
