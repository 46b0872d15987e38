/*
 * Shows the crossover settings as two groups of step-button controls, one for the tweeter and one
 * for the sub, and keeps them in step with the shared SystemState singleton. When the user changes
 * a control, a listener writes the new index into SystemState and then sends a packet built by
 * PacketBuilder through DataDecoder. The one exception is the sub gain control on hardware codes
 * 161, 163 and 164, which only stores subVolume and raises a pending flag. updateControls goes the
 * other way: it reloads item lists and ranges for the current hardware code, copies state values
 * into the controls and decides which controls are visible. Both listeners and updateControls
 * index the control arrays that initViews fills, so onCreateView must have run before either is
 * used.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.StepBtnLinerLayout;

/**
 * Controls are identified only by their position in the id arrays. tweeterControls[i] comes from
 * tweeterControlIds[i], and the listeners and updateControls test fixed indexes, so reordering an
 * id array changes which state field and packet each control drives.
 */
public class CrossoverFragment extends Fragment {
	LinearLayout tweeterLayout;
	LinearLayout subLayout;

	TextView tweeterLabel;
	TextView subLabel;

	StepBtnLinerLayout [] tweeterControls;
	private static final int [] tweeterControlIds = {R.id.sbll_xover_tweeter_freq,
																							R.id.sbll_xover_tweeter_gain,
																							R.id.sbll_xover_tweeter_hpf_freq,
																							R.id.sbll_xover_tweeter_hpf_slope,
																							R.id.sbll_xover_tweeter_hpf_gain,
																							R.id.sbll_xover_lpf_freq,
																							R.id.sbll_xover_lpf_gain};
	StepBtnLinerLayout [] subControls;
	private static final int [] subControlIds = {R.id.sbll_xover_sub_lpf_freq,
																						 R.id.sbll_xover_sub_lpf_slope,
																						 R.id.sbll_xover_sub_lpf_gain,
																						 R.id.sbll_xover_sub_phase};

	/**
	 * Finds the changed control by reference identity against tweeterControls. Each branch stores
	 * the new index in SystemState and builds the packet from that stored field, so the value sent
	 * always equals the value kept. Clicks are ignored.
	 */
	StepBtnLinerLayout.OnValueChangeListener tweeterValueListener = new StepBtnLinerLayout.OnValueChangeListener() {
		@Override
		public void onValueClick(StepBtnLinerLayout view) {

		}

		@Override
		public void onValueChanged(int index, String itemName, String[] itemNames, StepBtnLinerLayout view) {
			if (view == tweeterControls[0]) {
				SystemState.getInstance().crossover.tweeterFreq = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand6(SystemState.getInstance().crossover.tweeterFreq));

			} else if (view == tweeterControls[1]) {
				SystemState.getInstance().crossover.tweeterGain = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand7(SystemState.getInstance().crossover.tweeterGain));

			} else if (view == tweeterControls[2]) {
				SystemState.getInstance().crossover.tweeterHpfFreq = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand8(SystemState.getInstance().crossover.tweeterHpfFreq));
				// The slope control's visibility depends on tweeterFreq, not on the HPF frequency
				// just changed. Hardware codes 4 and 12 leave its visibility untouched, and on the
				// models whose slope updateControls hides it stays hidden.
				int hwCode = SystemState.getInstance().getHwCode();
				if (hwCode != 4 && hwCode != 12) {
					if (SystemState.getInstance().crossover.tweeterFreq == 0 || (hwCode >= 161 && hwCode <= 164)
							|| hwCode == 176 || hwCode == 179 || hwCode == 182) {
						tweeterControls[3].setVisibility(View.GONE);
					} else {
						tweeterControls[3].setVisibility(View.VISIBLE);
					}
				}
			} else if (view == tweeterControls[3]) {
				// slope is stored one-based, the control index is zero-based
				SystemState.getInstance().drc.slope = index + 1;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand28(SystemState.getInstance().drc.slope));

			} else if (view == tweeterControls[4]) {
				SystemState.getInstance().drc.gain = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand10(SystemState.getInstance().drc.gain));

			} else if (view == tweeterControls[5]) {
				SystemState.getInstance().crossover.lpfFreq = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand29(SystemState.getInstance().crossover.lpfFreq));

			} else if (view == tweeterControls[6]) {
				SystemState.getInstance().crossover.lpfGain = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand30(SystemState.getInstance().crossover.lpfGain));

			}

		}
	};
	/**
	 * Works like the tweeter listener, but for the four sub controls.
	 */
	StepBtnLinerLayout.OnValueChangeListener subValueListener = new StepBtnLinerLayout.OnValueChangeListener() {
		@Override
		public void onValueClick(StepBtnLinerLayout view) {

		}

		@Override
		public void onValueChanged(int index, String itemName, String[] itemNames, StepBtnLinerLayout view) {
			if (view == subControls[0]) {
				SystemState.getInstance().crossover.subLpfFreq = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand15(SystemState.getInstance().crossover.subLpfFreq));
				// The slope control follows the frequency. Index 0 always hides it; otherwise it
				// is hidden only for hardware codes 161, 163 and 164. For example, frequency index
				// 3 on code 162 shows it. updateControls applies the same rule.
				if (SystemState.getInstance().crossover.subLpfFreq == 0) {
					subControls[1].setVisibility(View.GONE);
				} else {
					switch (SystemState.getInstance().getHwCode()) {
						case 161:
						case 163:
						case 164:
							subControls[1].setVisibility(View.GONE);
							break;
						default:
							subControls[1].setVisibility(View.VISIBLE);
							break;
					}
				}
			} else if (view == subControls[1]) {
				// Stored one-based, like the tweeter slope: control index 0 is stored as 1, and
				// updateControls subtracts 1 when loading the value back.
				SystemState.getInstance().crossover.subLpfSlope = index + 1;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand18(SystemState.getInstance().crossover.subLpfSlope));

			} else if (view == subControls[2]) {
				// on these models the sub gain control drives the sub volume instead
				switch (SystemState.getInstance().getHwCode()) {
					case 161:
					case 163:
					case 164:
						SystemState.getInstance().subVolume = index;
						// This branch sends no packet itself. It only stores subVolume and raises
						// pendingSubcommand16, the same pair that the sub volume slider in
						// VolumeFragment sets.
						SystemState.getInstance().pendingSubcommand16 = true;
						break;
					default:
						SystemState.getInstance().crossover.subLpfGain = index;
						DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand19(SystemState.getInstance().crossover.subLpfGain));
						break;
				}
			} else if (view == subControls[3]) {
				SystemState.getInstance().crossover.subPhase = index;
				DataDecoder.getInstance().sendPacket(PacketBuilder.buildSubcommand20(SystemState.getInstance().crossover.subPhase));
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_xover, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Fills both control arrays and attaches one shared listener per group. Each id must exist in
	 * fragment_xover, because every lookup result is used directly.
	 */
	private void initViews(View view) {
		tweeterLayout = view.findViewById(R.id.layout_xover_tweeter);
		subLayout = view.findViewById(R.id.layout_xover_sub);
		tweeterLabel = view.findViewById(R.id.tv_xover_tweeter);
		subLabel = view.findViewById(R.id.tv_xover_sub);

		tweeterControls = new StepBtnLinerLayout[tweeterControlIds.length];
		for (int i = 0; i < tweeterControlIds.length; i++) {
			tweeterControls[i] = view.findViewById(tweeterControlIds[i]);
			tweeterControls[i].setOnValueChangeListener(tweeterValueListener);
		}

		subControls = new StepBtnLinerLayout[subControlIds.length];
		for (int i = 0; i < subControlIds.length; i++) {
			subControls[i] = view.findViewById(subControlIds[i]);
			subControls[i].setOnValueChangeListener(subValueListener);
		}

	}

	/**
	 * Item names and maximums are set before any setValue call, so each value is applied against
	 * the range for the current hardware code. Visibility is decided in several passes, and a
	 * later pass overrides an earlier one. For example, on code 164 the lpfEnabled block first
	 * shows controls 5 and 6, and then the hardware switch hides control 6 again.
	 */
	public void updateControls() {
		// The sub gain control has 8 steps and its own name list on code 164, and 16 steps
		// everywhere else.
		if (SystemState.getInstance().getHwCode() != 164) {
			subControls[2].setMax(16);
			subControls[2].replaceItemNames(getResources().getStringArray(R.array.xover_sub_lpf_gain));
		} else {
			subControls[2].setMax(8);
			subControls[2].replaceItemNames(getResources().getStringArray(R.array.xover_sub_lpf_gain_1));
		}

		switch (SystemState.getInstance().getHwCode()) {
			case 161:
			case 163:
				tweeterControls[0].replaceItemNames(getResources().getStringArray(R.array.array_xover_global_hpf_freq));
				// The maximum is the name count minus one, so indexes run from 0 to n-1 over the
				// names. For example, 10 names give a maximum of 9.
				tweeterControls[0].setMax(getResources().getStringArray(R.array.array_xover_global_hpf_freq).length - 1);
				tweeterControls[5].replaceItemNames(getResources().getStringArray(R.array.array_xover_global_lpf_freq));
				tweeterControls[5].setMax(getResources().getStringArray(R.array.array_xover_global_lpf_freq).length - 1);
				break;
			case 164:
				tweeterControls[0].replaceItemNames(getResources().getStringArray(R.array.array_xover_global_hpf_freq_2));
				tweeterControls[0].setMax(getResources().getStringArray(R.array.array_xover_global_hpf_freq_2).length - 1);
				tweeterControls[5].replaceItemNames(getResources().getStringArray(R.array.array_xover_global_lpf_freq));
				tweeterControls[5].setMax(getResources().getStringArray(R.array.array_xover_global_lpf_freq).length - 1);
				break;
			default:
				tweeterControls[0].replaceItemNames(getResources().getStringArray(R.array.xover_tweeter_hpf_freq));
				tweeterControls[0].setMax(getResources().getStringArray(R.array.xover_tweeter_hpf_freq).length - 1);
				tweeterControls[5].replaceItemNames(getResources().getStringArray(R.array.xover_lpf_freq));
				tweeterControls[5].setMax(getResources().getStringArray(R.array.xover_lpf_freq).length - 1);
				break;
		}


		// Code 164 shows the tweeter section, and its LPF controls, even when tweeterEnabled or
		// lpfEnabled is false.
		if (SystemState.getInstance().tweeterEnabled || SystemState.getInstance().getHwCode() == 164) {
			tweeterLabel.setVisibility(View.VISIBLE);
			tweeterLayout.setVisibility(View.VISIBLE);

			if (SystemState.getInstance().lpfEnabled
					|| SystemState.getInstance().getHwCode() == 164) {
				tweeterControls[5].setVisibility(View.VISIBLE);
				tweeterControls[6].setVisibility(View.VISIBLE);
			} else {
				tweeterControls[5].setVisibility(View.GONE);
				tweeterControls[6].setVisibility(View.GONE);
			}

		} else {
			tweeterLabel.setVisibility(View.GONE);
			tweeterLayout.setVisibility(View.GONE);
		}
		tweeterControls[0].setValue(SystemState.getInstance().crossover.tweeterFreq);
		tweeterControls[1].setValue(SystemState.getInstance().crossover.tweeterGain);
		tweeterControls[2].setValue(SystemState.getInstance().crossover.tweeterHpfFreq);
		// The slope is stored one-based, so it is shifted down to the zero-based control index:
		// slope 1 becomes index 0.
		tweeterControls[3].setValue(SystemState.getInstance().drc.slope - 1);
		tweeterControls[4].setValue(SystemState.getInstance().drc.gain);
		tweeterControls[5].setValue(SystemState.getInstance().crossover.lpfFreq);
		tweeterControls[6].setValue(SystemState.getInstance().crossover.lpfGain);

		// These codes hide the slope, tweeter gain and LPF gain controls whatever the earlier
		// passes decided. In the default case, the slope follows the same tweeterFreq == 0 rule
		// that the HPF branch of the tweeter listener uses.
		switch(SystemState.getInstance().getHwCode()) {
			case 161:
			case 162:
			case 163:
			case 164:
				tweeterControls[3].setVisibility(View.GONE);
				tweeterControls[1].setVisibility(View.GONE);
				tweeterControls[6].setVisibility(View.GONE);
				break;
			case 176:
			case 179:
			case 182:
				tweeterControls[3].setVisibility(View.GONE);
				tweeterControls[1].setVisibility(View.GONE);
				tweeterControls[6].setVisibility(View.GONE);
				break;
			default:
				if (SystemState.getInstance().crossover.tweeterFreq == 0) {
					tweeterControls[3].setVisibility(View.GONE);
				} else {
					tweeterControls[3].setVisibility(View.VISIBLE);
				}
				tweeterControls[1].setVisibility(View.VISIBLE);
				tweeterControls[6].setVisibility(View.VISIBLE);
				break;

		}

		// These hardware codes hide the whole sub section.
		switch(SystemState.getInstance().getHwCode()) {
			case 162:
			case 163:
			case 176:
			case 179:
			case 182:
				subLabel.setVisibility(View.GONE);
				subLayout.setVisibility(View.GONE);
				break;
			default:
				subLabel.setVisibility(View.VISIBLE);
				subLayout.setVisibility(View.VISIBLE);
				break;
		}

		subControls[0].setValue(SystemState.getInstance().crossover.subLpfFreq);
		subControls[1].setValue(SystemState.getInstance().crossover.subLpfSlope - 1);
		// Matches the sub listener: on codes 161, 163 and 164, control 2 shows subVolume rather
		// than subLpfGain.
		switch (SystemState.getInstance().getHwCode()) {
			case 161:
			case 163:
			case 164:
				subControls[2].setValue(SystemState.getInstance().subVolume);
				break;
			default:
				subControls[2].setValue(SystemState.getInstance().crossover.subLpfGain);
				break;
		}
		subControls[3].setValue(SystemState.getInstance().crossover.subPhase);

		if (SystemState.getInstance().getHwCode() != 164) {
			subControls[3].setVisibility(View.VISIBLE);
		}else {
			subControls[3].setVisibility(View.GONE);
		}

		// Same slope visibility rule as the subLpfFreq branch of the sub listener, so a refresh
		// and a live change give the same result.
		if (SystemState.getInstance().crossover.subLpfFreq == 0) {
			subControls[1].setVisibility(View.GONE);
		} else {
			switch (SystemState.getInstance().getHwCode()) {
				case 161:
				case 163:
				case 164:
					subControls[1].setVisibility(View.GONE);
					break;
				default:
					subControls[1].setVisibility(View.VISIBLE);
					break;
			}
		}

	}


}
