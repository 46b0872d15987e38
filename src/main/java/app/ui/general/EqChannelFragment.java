/*
 * Shows one EQ band's number, gain, frequency and Q, and reports taps and gain seek bar moves to
 * an EqChannelListener, tagged with channelIndex. The host supplies what is shown through the
 * setters, for example setFrequency with an index into FrequencyFormatter's table; the fragment
 * only passes user input upward. channelIndex is restored from the arguments in onCreate. The
 * listener is cleared in onDestroyView, so a host must call setListener again after the view is
 * re-created.
 */
package app.ui.general;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.VerticalSeekBar;

import app.log.FrequencyFormatter;

public class EqChannelFragment extends Fragment {
    private TextView channelNumLabel;
    private int channelIndex;
    private LinearLayout trackLayout;
    private TextView gainLabel;
    private TextView qLabel;
    private TextView freqLabel;
    private VerticalSeekBar gainSeekBar;
    private EqChannelListener listener;
    private int freqIndex = 0;

    public EqChannelFragment() {
    }

    /**
     * Fragments built through this constructor keep channelIndex in their arguments, which the
     * system hands back when it re-creates them through the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public EqChannelFragment(int index) {
        this.channelIndex = index;
        Bundle args = new Bundle();
        args.putInt("channelIndex", index);
        setArguments(args);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence over the field set by the constructor, so a re-created
        // fragment gets the same index.
        if (getArguments() != null) channelIndex = getArguments().getInt("channelIndex");
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eqsetup_ch, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        this.trackLayout = view.findViewById(R.id.layout_track_peq);
        this.channelNumLabel = view.findViewById(R.id.tv_ch_num);
        // The number is shown one-based: channelIndex 0 reads "1".
        this.channelNumLabel.setText("" + (this.channelIndex + 1));
        this.gainLabel = view.findViewById(R.id.tv_ch_gain);
        this.gainLabel.setOnClickListener(this.clickListener);
        this.gainLabel.setSelected(false);
        // A click on freqLabel selects this band for frequency editing.
        this.freqLabel = view.findViewById(R.id.tv_ch_freq);
        this.freqLabel.setOnClickListener(this.clickListener);
        this.qLabel = view.findViewById(R.id.tv_ch_q);
        this.qLabel.setOnClickListener(this.clickListener);
        this.qLabel.setSelected(false);
        this.gainSeekBar = view.findViewById(R.id.seekbar_eq_setting);
        this.gainSeekBar.setOnSeekBarChangeListener(this.seekListener);
        // The bar runs from 0 to 16 and starts at 8, its midpoint. The listener gets these raw
        // steps, not dB.
        this.gainSeekBar.setMax(16);
        this.gainSeekBar.setProgress(8);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        this.listener = null;
        super.onDestroyView();
    }

    public void setTrackSelected(boolean bSelected) {
        this.trackLayout.setSelected(bSelected);
    }

    public void setActive(boolean active) {
    }

    public void setListener(EqChannelListener listener) {
        this.listener = listener;
    }

    public void setFrequency(int freqIndex) {
        this.freqIndex = freqIndex;
        // Frequencies under 1000 show as truncated whole numbers. From 1000 to under 10000 they
        // show in K with two decimals, so 2500 gives "2.50K". Higher values are capped at the
        // table's last entry and shown with one decimal, so 12500 gives "12.5K". String.format
        // uses the default locale, so the decimal separator can be a comma.
        double freq = FrequencyFormatter.frequencyAt(freqIndex);
        if (freq < 100.0) {
            this.freqLabel.setText(String.format("%d", (int)freq));
        } else if (freq < 1000.0) {
            this.freqLabel.setText(String.format("%d", (int)freq));
        } else if (freq < 10000.0) {
            this.freqLabel.setText(String.format("%.2fK", freq / 1000.0));
        } else {
            double maxFreq = FrequencyFormatter.frequencies[FrequencyFormatter.frequencies.length - 1];
            if (freq > maxFreq) freq = maxFreq;
            this.freqLabel.setText(String.format("%.1fK", freq / 1000.0));
        }
    }

    public void setBandType(int bandType) {
    }

    public void setGainValue(int value) {
        // For example, -3 gives "-3dB".
        this.gainLabel.setText(String.format("%ddB", value));
    }

    public void setGainSelected(boolean bSelected) {
        this.gainLabel.setSelected(bSelected);
    }

    public void setFreqSelected(boolean bSelected) {
        this.freqLabel.setSelected(bSelected);
    }

    public void setQSelected(boolean bSelected) {
        this.qLabel.setSelected(bSelected);
    }

    public void setQVisible(boolean visible) {
        this.qLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setQValue(double value) {
        this.qLabel.setText(String.format("%.1f", value));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            if (view == EqChannelFragment.this.gainLabel) {
                // The listener must be set before any click; it is null after onDestroyView, and calls would
                // then throw.
                EqChannelFragment.this.listener.onGainClicked(EqChannelFragment.this.channelIndex);
            } else if (view == EqChannelFragment.this.freqLabel) {
                EqChannelFragment.this.listener.onFreqClicked(EqChannelFragment.this.channelIndex);
            } else if (view == EqChannelFragment.this.qLabel) {
                EqChannelFragment.this.listener.onQClicked(EqChannelFragment.this.channelIndex);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user go to the listener, so setProgress calls from code do not
            // come back as gain changes.
            if (fromUser) {
                EqChannelFragment.this.listener.onGainChanged(EqChannelFragment.this.channelIndex, progress);
            }
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
