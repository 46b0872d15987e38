/*
 * Runs the volume page: main and sub volume vertical sliders, plus three equalizer knobs hosted as
 * child KnobFragments. User changes write into SystemState and raise pending flags (pendingVolume,
 * pendingSubcommand16 and one command flag per equalizer band) instead of sending packets, and the
 * labels are updated on the spot. refreshVolume reads state back: it sets section visibility and
 * the sub slider range for the hardware code, then calls updateVolume and updateEqualizer.
 * initViews, called from onCreateView, must come first, because every later method dereferences
 * the views it stores.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bt.command.SystemState;
import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.service.BTService;
import com.caltetor.nosio_application.view.VerticalSeekBar;

public class VolumeFragment extends Fragment {

	private RelativeLayout subVolumeLayout;
	/**
	 * Parallel arrays: index i ties together the layout, the dB label and the knob container of
	 * equalizer band i.
	 */
	private static final int [] eqLayoutIds = new int [] {R.id.layout_eq_1, R.id.layout_eq_2, R.id.layout_eq_3};
	private static final int [] eqVolumeTextIds = new int [] {R.id.tv_vol_eq_1, R.id.tv_vol_eq_2, R.id.tv_vol_eq_3};
	private static final int [] eqKnobLayoutIds = new int [] {R.id.layout_vol_eq_1, R.id.layout_vol_eq_2, R.id.layout_vol_eq_3};

	private RelativeLayout [] eqLayouts;

	private TextView mainVolumeText;
	private TextView subVolumeText;

	private VerticalSeekBar mainSeekBar;
	private VerticalSeekBar subSeekBar;

	private KnobFragment [] eqFragments;
	private KnobFragment mainVolumeFragment;
	private KnobFragment subVolumeFragment;

	private TextView [] eqVolumeTexts;

	/**
	 * One listener serves both sliders. The fromUser check means progress set by updateVolume
	 * never writes back into state or raises pending flags.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser) {
				if (seekBar == mainSeekBar) {
					// Progress is stored unclamped. Its range comes only from the slider max,
					// which is set by updateVolume and refreshVolume.
					SystemState.getInstance().volume = progress;
					SystemState.getInstance().pendingVolume = true;
					mainVolumeText.setText(String.format("%d", SystemState.getInstance().volume));
				} else if (seekBar == subSeekBar) {

					// Example with the shift of 8: subVolume 0, 8 and 16 are labelled -8, 0 and 8.
					// On the listed codes the raw value is shown instead.
					SystemState.getInstance().subVolume = progress;
					SystemState.getInstance().pendingSubcommand16 = true;
					// these models show the raw sub volume, the others show it shifted by 8
					switch (SystemState.getInstance().getHwCode()) {
						case 2:
						case 8:
						case 13:
						case 18:
						case 19:
						case 160:
						case 164:
						case 165:
						case 177:
						case 178:
						case 180:
						case 181:
						case 183:
						case 184:
							subVolumeText.setText(String.format("%d", SystemState.getInstance().subVolume));
							break;
						default:
							subVolumeText.setText(String.format("%d", SystemState.getInstance().subVolume - 8));
							break;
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
	 * The main and sub knobs change nothing. Volume reaches SystemState only through the sliders.
	 */
	KnobListener mainVolumeCallback = new KnobListener() {
		@Override
		public void onKnobChanged(int value) {

		}
	};

	KnobListener subVolumeCallback = new KnobListener() {
		@Override
		public void onKnobChanged(int value) {

		}
	};

	KnobListener eq1Callback = new KnobListener() {
		@Override
		public void onKnobChanged(int value) {
			// Example of the label shift: eq1 values 0, 7 and 14 are shown as -7, 0 and 7, and as
			// -7dB, 0dB and 7dB.
			SystemState.getInstance().getToneSettings().setEq1(value);

			SystemState.getInstance().pendingCommand99 = true;
			// eq values are shown shifted by 7 so the middle step reads 0
			eqFragments[0].setValueText(String.format("%d", SystemState.getInstance().getToneSettings().getEq1() - 7));
			eqVolumeTexts[0].setText(String.format("%ddB", SystemState.getInstance().getToneSettings().getEq1() - 7));
		}
	};

	KnobListener eq2Callback = new KnobListener() {
		@Override
		public void onKnobChanged(int value) {
			SystemState.getInstance().getToneSettings().setEq2(value);
			// Each band raises its own flag: band 1 raises pendingCommand99, band 2
			// pendingCommand115 and band 3 pendingCommand100.
			SystemState.getInstance().pendingCommand115 = true;
			eqFragments[1].setValueText(String.format("%d", SystemState.getInstance().getToneSettings().getEq2() - 7));
			eqVolumeTexts[1].setText(String.format("%ddB", SystemState.getInstance().getToneSettings().getEq2() - 7));
		}
	};

	KnobListener eq3Callback = new KnobListener() {
		@Override
		public void onKnobChanged(int value) {
			SystemState.getInstance().getToneSettings().setEq3(value);
			SystemState.getInstance().pendingCommand100 = true;
			eqFragments[2].setValueText(String.format("%d", SystemState.getInstance().getToneSettings().getEq3() - 7));
			eqVolumeTexts[2].setText(String.format("%ddB", SystemState.getInstance().getToneSettings().getEq3() - 7));
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vol, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	public void onServiceConnected(BTService service) {

	}

	/**
	 * Must run before refreshVolume or updateVolume, because those methods dereference the
	 * views and arrays set up here.
	 */
	private void initViews(View view) {
		subVolumeLayout = (RelativeLayout)view.findViewById(R.id.layout_vol_sub);
		eqLayouts = new RelativeLayout[eqLayoutIds.length];
		for (int i = 0; i < eqLayoutIds.length; i++) {
			eqLayouts[i] = (RelativeLayout)view.findViewById(eqLayoutIds[i]);
		}

		// The knob range is taken from maxVolume once, at view creation. Later changes reach only
		// the slider, through updateVolume. Knobs restored with this page are kept, not added again.
		mainVolumeFragment = (KnobFragment) getChildFragmentManager().findFragmentById(R.id.layout_vol_1);
		if (mainVolumeFragment == null) mainVolumeFragment = new KnobFragment(1, SystemState.getInstance().maxVolume);
		mainVolumeFragment.setListener(mainVolumeCallback);
		subVolumeFragment = (KnobFragment) getChildFragmentManager().findFragmentById(R.id.layout_vol_2);
		if (subVolumeFragment == null) subVolumeFragment = new KnobFragment(1, 16);
		subVolumeFragment.setListener(subVolumeCallback);
		mainVolumeText = (TextView)view.findViewById(R.id.tv_vol_1);
		subVolumeText = (TextView)view.findViewById(R.id.tv_vol_2);
		mainSeekBar = (VerticalSeekBar) view.findViewById(R.id.seekbar_vol_main);
		mainSeekBar.setOnSeekBarChangeListener(seekListener);
		mainSeekBar.setMax(SystemState.getInstance().maxVolume);
		subSeekBar = (VerticalSeekBar) view.findViewById(R.id.seekbar_vol_sub);
		subSeekBar.setOnSeekBarChangeListener(seekListener);
		// This max is a first value only. refreshVolume resets it to 8 or 16 depending on the
		// hardware code.
		subSeekBar.setMax(16);

		eqFragments = new KnobFragment[3];
		eqVolumeTexts = new TextView[3];
		for (int i = 0; i < 3; i++) {
			eqFragments[i] = (KnobFragment) getChildFragmentManager().findFragmentById(eqKnobLayoutIds[i]);
			if (eqFragments[i] == null) eqFragments[i] = new KnobFragment(2, 14);
			eqVolumeTexts[i] = (TextView)view.findViewById(eqVolumeTextIds[i]);
		}

		eqFragments[0].setListener(eq1Callback);
		eqFragments[1].setListener(eq2Callback);
		eqFragments[2].setListener(eq3Callback);

		// A single transaction adds only the knobs not already attached. commit schedules the
		// transaction rather than running it at once.
		FragmentManager fm = getChildFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		if (!mainVolumeFragment.isAdded()) ft.add(R.id.layout_vol_1, mainVolumeFragment);
		if (!subVolumeFragment.isAdded()) ft.add(R.id.layout_vol_2, subVolumeFragment);
		if (!eqFragments[0].isAdded()) ft.add(R.id.layout_vol_eq_1, eqFragments[0]);
		if (!eqFragments[1].isAdded()) ft.add(R.id.layout_vol_eq_2, eqFragments[1]);
		if (!eqFragments[2].isAdded()) ft.add(R.id.layout_vol_eq_3, eqFragments[2]);
		ft.commit() ;
	}


	/**
	 * Visibility and the sub slider maximum must be set before updateVolume, because SeekBar
	 * clamps progress to its maximum. For example, a subVolume of 12 on a code with maximum 8 puts
	 * the slider at 8.
	 */
	public void refreshVolume() {
		switch(SystemState.getInstance().getHwCode()) {
			case 4:
			case 12:
			case 176:
			case 179:
			case 182:
			case 162:
			case 163:
				subVolumeLayout.setVisibility(View.GONE);
				break;
			default:
				subVolumeLayout.setVisibility(View.VISIBLE);
				break;
		}

		// This code list is the same as the raw-label list in seekListener and updateVolume. These
		// models get an 8-step sub slider with raw labels, and all others get 16 steps with labels
		// shifted by 8.
		switch(SystemState.getInstance().getHwCode()) {
			case 2:
			case 8:
			case 13:
			case 160:
			case 18:
			case 19:
			case 164:
			case 165:
			case 177:
			case 178:
			case 180:
			case 181:
			case 183:
			case 184:
				eqLayouts[1].setVisibility(View.VISIBLE);
				subSeekBar.setMax(8);
				break;
			default:
				eqLayouts[1].setVisibility(View.GONE);
				subSeekBar.setMax(16);
				break;
		}


		updateVolume();
		updateEqualizer();

	}

	/**
	 * Sets each knob position from SystemState and rewrites its two labels with the same -7 shift
	 * that the knob callbacks use.
	 */
	private void updateEqualizer() {

			eqFragments[0].setValue(SystemState.getInstance().getToneSettings().getEq1());
			eqFragments[0].setValueText(String.format("%d", SystemState.getInstance().getToneSettings().getEq1() - 7));
			eqVolumeTexts[0].setText(String.format("%ddB", SystemState.getInstance().getToneSettings().getEq1() - 7));

			eqFragments[1].setValue(SystemState.getInstance().getToneSettings().getEq2());
			eqFragments[1].setValueText(String.format("%d", SystemState.getInstance().getToneSettings().getEq2() - 7));
			eqVolumeTexts[1].setText(String.format("%ddB", SystemState.getInstance().getToneSettings().getEq2() - 7));

			eqFragments[2].setValue(SystemState.getInstance().getToneSettings().getEq3());
			eqFragments[2].setValueText(String.format("%d", SystemState.getInstance().getToneSettings().getEq3() - 7));
			eqVolumeTexts[2].setText(String.format("%ddB", SystemState.getInstance().getToneSettings().getEq3() - 7));


	}

	/**
	 * The main maximum is reread from maxVolume on every call, so a changed maxVolume reaches the
	 * slider but not the main knob, whose range was fixed in initViews.
	 */
	private void updateVolume() {
		mainSeekBar.setMax(SystemState.getInstance().maxVolume);
		mainSeekBar.setProgress(SystemState.getInstance().volume);
		mainVolumeText.setText(String.format("%d", SystemState.getInstance().volume));

		// The sub maximum is not set here. It is whatever refreshVolume, or initially initViews,
		// last set.
		subSeekBar.setProgress(SystemState.getInstance().subVolume);
		switch (SystemState.getInstance().getHwCode()) {
			case 2:
			case 8:
			case 13:
			case 18:
			case 19:
			case 160:
			case 164:
			case 165:
			case 177:
			case 178:
			case 180:
			case 181:
			case 183:
			case 184:
				subVolumeText.setText(String.format("%d", SystemState.getInstance().subVolume));
				break;
			default:
				subVolumeText.setText(String.format("%d", SystemState.getInstance().subVolume - 8));
				break;
		}
	}


}
