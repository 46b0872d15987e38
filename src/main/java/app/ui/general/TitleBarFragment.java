/*
 * Runs the title bar: a back button and its label, a volume button, a connect toggle and a mode
 * label. Clicks become TitleBarListener calls with a TitleBarCallback event code, so setListener
 * must be called before any click, and onDestroyView drops the listener. The public setters change
 * visibility and text, and they all need onCreateView to have bound the views.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.db.deaf_bonce_application.R;

public class TitleBarFragment extends Fragment {

    private LinearLayout layoutRoot;
    private Button btnBack;
    private Button btnVolume;
    private ToggleButton btnConnect;
    private TextView tvBack;
    private TextView tvMode;
    /**
     * Set by the hosting code through setListener and cleared in onDestroyView.
     */
    private TitleBarListener listener;

    public TitleBarFragment() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_title_bar, container, false);
        layoutRoot = (LinearLayout) rootView.findViewById(R.id.layout_self);
        btnBack = (Button) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(clickListener);
        tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        tvBack.setOnClickListener(clickListener);
        btnVolume = (Button) rootView.findViewById(R.id.btn_page_vol);
        btnVolume.setOnClickListener(clickListener);
        tvMode = (TextView) rootView.findViewById(R.id.tv_curr_mode);
        btnConnect = (ToggleButton) rootView.findViewById(R.id.btn_dev_connect);
        btnConnect.setOnClickListener(clickListener);
		return rootView;
	}

    @Override
    public void onDestroyView() {
        listener = null;
        super.onDestroyView();
    }

    public void setBackVisible(boolean visible) {
        // INVISIBLE keeps the back controls' space in the layout, unlike setVolumeVisible and
        // setLayoutVisible, which use GONE.
        int state = visible ? View.VISIBLE : View.INVISIBLE;
        btnBack.setVisibility(state);
        tvBack.setVisibility(state);
    }

    public void setModeText(String text) {
        tvMode.setText(text);
    }

    /**
     * Sets the toggle from code; setChecked does not fire the click listener, so no CLICK_BT event
     * is sent. The volume button and mode label show only while connected.
     */
    public void setConnected(boolean connected) {
        btnConnect.setChecked(connected);
        if (connected){
            setVolumeVisible(true);
            tvMode.setVisibility(View.VISIBLE);
        }else {
            setVolumeVisible(false);
            tvMode.setVisibility(View.INVISIBLE);
        }
    }

    public void setLayoutVisible(boolean visible) {
        layoutRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setVolumeVisible(boolean visible) {
        btnVolume.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener clickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button and its text label both send CLICK_BACK.
            if (v == btnBack || v == tvBack) {
                // Requires setListener to have been called; onDestroyView sets listener to null.
                listener.onTitleBarClick(TitleBarCallback.CLICK_BACK, false);
            } else if (v == btnConnect) {
                // A ToggleButton flips its checked state before the click listener runs, so the
                // value sent is the new state the user chose.
                listener.onTitleBarClick(TitleBarCallback.CLICK_BT, btnConnect.isChecked());
            } else if (v == btnVolume) {
                listener.onTitleBarClick(TitleBarCallback.CLICK_VOL, false);
            }
        }
    };
	

}
