/*
 * Shows one output channel's title, gain, delay, router choice and phase, and passes taps to a
 * GeneralChannelListener, tagged with channelIndex. The title comes from the track_title array at
 * channelIndex. Router and delay text come from setRouterIndex and setDelay, which the host calls.
 * setDelay keeps the raw delay in 0.1 ms steps together with a unit code and redraws it into
 * delayMsLabel. The listener is cleared in onDestroyView and must be set again for each new view.
 */
package app.ui.general;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.db.deaf_bonce_application.R;

public class GeneralChannelFragment extends Fragment {
    private int routerIndex;
    private int delayValue; /* 0.1 ms */
    /**
     * A value of 1 shows milliseconds, 2 shows inches, and any other value shows the figure
     * labelled with delay_unit_cm.
     */
    private int delayUnit;

    private LinearLayout rootLayout;
    private TextView labelText;
    private ToggleButton phaseToggle;
    private TextView gainLabel;
    private TextView delayMsLabel;
    private TextView delayMmLabel;
    private TextView delayInchLabel;
    private TextView routerLabel;
    private GeneralChannelListener listener;
    private int channelIndex;

    public GeneralChannelFragment() {
    }

    @SuppressLint("ValidFragment")
    public GeneralChannelFragment(int index) {
        this.channelIndex = index;
        // kept in the arguments, which a re-created fragment gets back
        Bundle args = new Bundle();
        args.putInt("channelIndex", index);
        setArguments(args);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) channelIndex = getArguments().getInt("channelIndex");
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_ch, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        this.rootLayout = view.findViewById(R.id.layout_general_ch);
        this.labelText = view.findViewById(R.id.tv_general_ch_label);
        // channelIndex must be a valid position in track_title.
        this.labelText.setText(getResources().getStringArray(R.array.track_title)[this.channelIndex]);
        this.labelText.setOnClickListener(this.clickListener);
        this.gainLabel = view.findViewById(R.id.tv_gain);
        this.gainLabel.setOnClickListener(this.clickListener);
        this.delayMsLabel = view.findViewById(R.id.tv_delay_ms);
        this.delayMsLabel.setOnClickListener(this.clickListener);
        this.delayMmLabel = view.findViewById(R.id.tv_delay_mm);
        this.delayMmLabel.setOnClickListener(this.clickListener);
        this.delayInchLabel = view.findViewById(R.id.tv_delay_inch);
        this.delayInchLabel.setOnClickListener(this.clickListener);
        this.routerLabel = view.findViewById(R.id.tv_router);
        this.routerLabel.setOnClickListener(this.clickListener);
        this.phaseToggle = view.findViewById(R.id.btn_phase);
        this.phaseToggle.setOnClickListener(this.clickListener);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        this.listener = null;
        super.onDestroyView();
    }

    public void setRootSelected(boolean selected) {
        this.rootLayout.setSelected(selected);
    }

    public void setListener(GeneralChannelListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.labelText.setText(label);
    }

    public void setRouterIndex(int routerIndex) {
        final int num = getResources().getTextArray(R.array.ch_router_item).length;
        // An index at or past the end of ch_router_item falls back to the first entry; for
        // example, 7 with five items shows item 0.
        if (routerIndex >= num) {
            routerIndex = 0;
        }
        this.routerIndex = routerIndex;
        this.routerLabel.setText(getResources().getTextArray(R.array.ch_router_item)[this.routerIndex]);
    }

    public void setDelay(int delay, int unit) {
        this.delayValue = delay;
        this.delayUnit = unit;
        updateDelayText();
    }

    private void updateDelayText() {
        // From a delayValue of 25: delayMs is 2.5, delayMm is 25 * 34 / 10 = 85, and delayInch is
        // 85 * 0.393 = 33.405.
        double delayMs = this.delayValue / 10.0d;
        int delayMm = (int) ((this.delayValue * 34.0d) / 10.0d);
        double delayInch = delayMm * 0.393d;
        // Whatever the unit, the text goes to delayMsLabel. A delayValue of 25 shows as 2.5 with
        // the ms string, 33 with the inch string, or 85 with the cm string.
        if (this.delayUnit == 1) {
            this.delayMsLabel.setText(String.format("%.1f%s", delayMs, getResources().getString(R.string.delay_unit_ms)));
        } else if (this.delayUnit == 2) {
            this.delayMsLabel.setText(String.format("%d%s", (int) delayInch, getResources().getString(R.string.delay_unit_inch)));
        } else {
            this.delayMsLabel.setText(String.format("%d%s", delayMm, getResources().getString(R.string.delay_unit_cm)));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Taps on the title or on any delay label all ask the host to change the delay unit.
            if (view == GeneralChannelFragment.this.delayMsLabel || view == GeneralChannelFragment.this.delayMmLabel || view == GeneralChannelFragment.this.delayInchLabel || view == GeneralChannelFragment.this.labelText) {
                GeneralChannelFragment.this.listener.onDelayUnitClicked(GeneralChannelFragment.this.channelIndex);
            } else if (view == GeneralChannelFragment.this.gainLabel) {
                GeneralChannelFragment.this.listener.onGainClicked(GeneralChannelFragment.this.channelIndex);
            } else if (view == GeneralChannelFragment.this.phaseToggle) {
                // A ToggleButton flips its state before its click listener runs, so isChecked
                // gives the new phase.
                GeneralChannelFragment.this.listener.onPhaseChanged(GeneralChannelFragment.this.channelIndex, GeneralChannelFragment.this.phaseToggle.isChecked());
            } else if (view == GeneralChannelFragment.this.routerLabel) {
                GeneralChannelFragment.this.listener.onRouterClicked(GeneralChannelFragment.this.channelIndex);
            }
        }
    };
}
