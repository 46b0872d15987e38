/*
 * Drives an equalizer screen with three controls: a line chart of per-band levels that can be set
 * by touch, a horizontal row of 40 band-column child fragments, and an effect preset row of 11
 * radio buttons. Band settings are read from the shared SystemState singleton, and changes to band
 * values, presets and navigation are reported to a ChannelControlListener. onCreateView binds
 * views, configures the chart, creates the band fragments and then the ValueRamp.
 * refreshBandVisibility later shapes the screen for the current hardware code and reloads every
 * value. The selected band and the edited parameter (frequency, gain or Q) decide what the
 * minus/plus ramp changes: each ramp step reaches valueListener, which stores the value, and
 * applyMode forwards it and redraws.
 */
package app.ui.general;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.db.deaf_bonce_application.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.caltetor.nosio_application.service.BTService;

import app.bt.command.SystemState;
import app.log.FrequencyFormatter;
import app.log.Logger;
import app.model.EqBand;
import app.radio.tables.SignalLevelTable;
import app.ramp.RampListener;
import app.ramp.ValueRamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Gain uses two scales: SystemState.eqGains holds a raw value where 18 is shown as 0 dB, while the
 * chart uses 0..maxGain; on the hardware codes clamped to 10..26, the chart value is the raw value
 * minus 10.
 */
public class EqSetupFragment extends Fragment {
 private static final String TAG = "EQSetupFragment";

 /**
  * The up/down buttons and updateBandState rely on these being 0, 1 and 2 in this order.
  */
 private static final int PEQ_FREQ   = 0;
 private static final int PEQ_GAIN   = 1;
 private static final int PEQ_QFACT  = 2;

 /**
  * One container id per band column; its length of 40 fixes how many EqChannelFragment instances
  * initPeqFragments creates.
  */
 private static final int[] peqLayoutIds = {
         R.id.layout_track_peq_1,  R.id.layout_track_peq_2,  R.id.layout_track_peq_3,  R.id.layout_track_peq_4,
         R.id.layout_track_peq_5,  R.id.layout_track_peq_6,  R.id.layout_track_peq_7,  R.id.layout_track_peq_8,
         R.id.layout_track_peq_9,  R.id.layout_track_peq_10, R.id.layout_track_peq_11, R.id.layout_track_peq_12,
         R.id.layout_track_peq_13, R.id.layout_track_peq_14, R.id.layout_track_peq_15, R.id.layout_track_peq_16,
         R.id.layout_track_peq_17, R.id.layout_track_peq_18, R.id.layout_track_peq_19, R.id.layout_track_peq_20,
         R.id.layout_track_peq_21, R.id.layout_track_peq_22, R.id.layout_track_peq_23, R.id.layout_track_peq_24,
         R.id.layout_track_peq_25, R.id.layout_track_peq_26, R.id.layout_track_peq_27, R.id.layout_track_peq_28,
         R.id.layout_track_peq_29, R.id.layout_track_peq_30, R.id.layout_track_peq_31, R.id.layout_track_peq_32,
         R.id.layout_track_peq_33, R.id.layout_track_peq_34, R.id.layout_track_peq_35, R.id.layout_track_peq_36,
         R.id.layout_track_peq_37, R.id.layout_track_peq_38, R.id.layout_track_peq_39, R.id.layout_track_peq_40
 };

 /**
  * Position i in this array is the preset index sent to onPresetChanged and compared with
  * SystemState.efxMode.
  */
 private static final int[] efxRadioIds = {
         R.id.rd_efx_1,  R.id.rd_efx_2,  R.id.rd_efx_3,  R.id.rd_efx_4,  R.id.rd_efx_5,  R.id.rd_efx_6,
         R.id.rd_efx_7,  R.id.rd_efx_8,  R.id.rd_efx_9,  R.id.rd_efx_10, R.id.rd_efx_11
 };

 // Bottom action bar
 private Button       backButton;
 private TextView     backLabel;
 private android.widget.Button eqLandButton;
 private android.widget.RadioButton[] efxRadioButtons;

 // Main layouts
 private LinearLayout lineChartLayout;
 private LinearLayout eqSetupLayout;
 private LinearLayout efxCoverLayout;    // shown when efxMode != 0
 private TextView     efxNameView;       // EFX name on cover
 private android.widget.Button resetButton;

 // PEQ control
 private android.widget.Button peqUpButton;
 private android.widget.Button peqDownButton;
 private android.widget.Button peqSubButton;
 private android.widget.Button peqAddButton;
 private TextView              peqParamsView;
 private TextView              qLabelView;

 // Chart
 private LineChart lineChart;
 private HorizontalScrollView peqScrollView;

 // Band data
 private int[]                gains    = new int[40];
 /**
  * The chart touch handler keeps gains, gainList and gainBytes in step; refreshChart plots only
  * gains, while touches are compared against gainList, which setupChartData fills for bandCount
  * slots.
  */
 private ArrayList<Integer>   gainList = new ArrayList<>();
 /**
  * setupChartData appends one EqBand per shown band, carrying its index, frequency label and
  * starting level.
  */
 private List<EqBand>         bandList = new ArrayList<>();
 private byte[]               gainBytes = new byte[40];

 /**
  * setupChartData overwrites both by hardware code; maxGain is the top chart level and bandCount
  * the number of bands a touch can reach.
  */
 public int maxGain   = 16;
 public int bandCount = 40;
 /**
  * Index of the band column that the editing fields and the minus/plus buttons act on.
  */
 private int selectedPeq = 0;

 /**
  * Press-and-hold ramp behind the minus/plus buttons; touchListener resets its range on each
  * press.
  */
 private ValueRamp eqController;
 private ChannelControlListener actionListener;

 // Mode that frequency and Q clicks toggle against
 private int mode = PEQ_GAIN;

 // Which param is being edited: 0=frequency, 1=gain, 2=Q
 private int currentMode = PEQ_GAIN;
 /**
  * Raw gain of the selected band; updateValueLabel shows dbGain - 18, so 18 displays as 0dB and 24
  * as 6dB.
  */
 private int dbGain      = 18;
 /**
  * Index into FrequencyFormatter.frequencies; freqHz holds that table entry.
  */
 private int freqIndex   = 0;
 private double freqHz   = FrequencyFormatter.frequencies[freqIndex];
 /**
  * Q of the selected band; the ramp keeps it within 1..20.
  */
 private int qValue      = 1;

 private EqChannelFragment[] peqFragments;
 private LinearLayout[]      peqLayouts;

 /**
  * Measured once after the first layout; scrollToPeq uses peqFragmentWidth, and the other two are
  * only logged.
  */
 private int scrollViewWidth;
 private int scrollViewMaxWidth;
 private int peqFragmentWidth;

 // -------------------------------------------------------------------------
 // Lifecycle
 // -------------------------------------------------------------------------

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
  // Views and the chart are set up before the band fragments exist; the ramp is created only at
  // the end of initPeqFragments.
  View root = inflater.inflate(R.layout.fragment_eqsetup, container, false);
  bindViews(root);
  initPeqFragments(root);
  return root;
 }

 public void attachService(BTService service) {}

 /**
  * Every handler calls actionListener without a null check, so it must be set before the user
  * touches the screen.
  */
 public void setActionListener(ChannelControlListener listener) {
  this.actionListener = listener;
 };

 @Override
 public void onDestroyView() {
  // The listener is dropped with the view, so setActionListener has to be called again for a new
  // view.
  this.actionListener = null;
  super.onDestroyView();
 }

 public void onDeviceEvent(int cmdType) {}

 // -------------------------------------------------------------------------
 // View binding
 // -------------------------------------------------------------------------

 public void bindViews(View root) {
  // Bottom bar
  backButton = root.findViewById(R.id.btn_back);
  backButton.setOnClickListener(clickListener);
  backLabel  = root.findViewById(R.id.tv_back);
  backLabel.setOnClickListener(clickListener);
  eqLandButton = root.findViewById(R.id.btn_eq_land);
  eqLandButton.setOnClickListener(clickListener);

  // EFX radio buttons
  efxRadioButtons = new android.widget.RadioButton[11];
  // The R.array.eq_efx string array must have at least 11 entries; entry i labels button i.
  for (int i = 0; i < 11; i++) {
   efxRadioButtons[i] = root.findViewById(efxRadioIds[i]);
   // Label from string array
   efxRadioButtons[i].setText(getResources().getStringArray(R.array.eq_efx)[i]);
   efxRadioButtons[i].setOnClickListener(clickListener);
  }

  // Q label
  qLabelView = root.findViewById(R.id.tv_label_q);

  // EQ setup layout
  eqSetupLayout = root.findViewById(R.id.layout_eq_setup);

  // Chart container
  lineChartLayout = root.findViewById(R.id.layout_line_chart);

  // EFX-active overlay
  efxCoverLayout = root.findViewById(R.id.layout_efx_cover);
  efxNameView    = root.findViewById(R.id.tv_efx);

  // Reset button
  resetButton = root.findViewById(R.id.btn_eq_reset);
  resetButton.setOnClickListener(clickListener);

  peqUpButton   = root.findViewById(R.id.btn_peq_up);
  peqUpButton.setOnClickListener(this.clickListener);

  peqDownButton = root.findViewById(R.id.btn_peq_down);
  peqDownButton.setOnClickListener(this.clickListener);

  peqSubButton  = root.findViewById(R.id.btn_peq_sub);
  peqSubButton.setOnTouchListener(this.touchListener);

  peqAddButton  = root.findViewById(R.id.btn_peq_add);
  peqAddButton.setOnTouchListener(this.touchListener);

  peqParamsView = root.findViewById(R.id.tv_peq_params);

  // initChart must run first because setupChartData configures the axes of the lineChart that
  // initChart looks up; setupChartData also rewrites SystemState.bandFreqIndex for the current
  // hardware code.
  initChart(root);
  setupChartData();
 }

 // -------------------------------------------------------------------------
 // Click / touch listeners
 // -------------------------------------------------------------------------

 private View.OnClickListener clickListener = new View.OnClickListener() {
  // One listener serves every button. An effect radio reports its position and falls through.
  // Reset, back and the landscape button report and return. Up and down change the edited
  // parameter. Anything else returns without a refresh.
  @Override
  public void onClick(View v) {
   for(int i=0;i<11;i++){
    if(v == efxRadioButtons[i]){
     actionListener.onPresetChanged(i);
    }
    }

    if (v == resetButton){
      actionListener.onClearAll();
      return;
    }

   if(v == backButton || v == backLabel) {
    actionListener.onBack();
    return;
   }

   if(v == eqLandButton){
    actionListener.onEqLandClicked();
    return;
   }

   if (v == peqUpButton) {
    // The up and down buttons only cycle between PEQ_GAIN and PEQ_QFACT. PEQ_FREQ (0) is never
    // reached this way, only through a frequency click.
    currentMode--;
    // Tracing up: PEQ_QFACT goes to PEQ_GAIN, and PEQ_GAIN drops to 0, below PEQ_GAIN, so it wraps
    // to PEQ_QFACT.
    if (currentMode < PEQ_GAIN)  currentMode = PEQ_QFACT;
   } else if (v == peqDownButton) {
    currentMode++;
    if (currentMode > PEQ_QFACT) currentMode = PEQ_GAIN;
   } else {
    return;
   }
   // Only the selected column's highlight and the value label change; other columns keep their
   // state.
   updateBandState(selectedPeq, true, currentMode);
   updateValueLabel(currentMode);
  }
 };

 /**
  * On pressing minus or plus, the ramp's range and start are set for the edited parameter: gain
  * 0..36 from dbGain, frequency 0..last table index from freqIndex, and Q 1..20 from qValue. Minus
  * starts the ramp with 1 and plus with 0; release or cancel stops it. Returning false leaves the
  * event unconsumed, so the button still runs its own touch handling.
  */
 private View.OnTouchListener touchListener = new View.OnTouchListener() {
  @Override
  public boolean onTouch(View v, MotionEvent event) {
   if (event.getAction() == MotionEvent.ACTION_DOWN) {
    if (v != peqSubButton && v != peqAddButton) return false;
    if (currentMode == PEQ_GAIN) {
     eqController.setMin(0);
     eqController.setMax(36);
     eqController.setValue(dbGain);
    } else if (currentMode == PEQ_FREQ) {
     eqController.setMin(0);
     eqController.setMax(FrequencyFormatter.frequencies.length - 1);
     eqController.setValue(freqIndex);
    } else if (currentMode == PEQ_QFACT) {
     eqController.setMin(1);
     eqController.setMax(20);
     eqController.setValue(qValue);
    }
    if (v == peqSubButton) eqController.start(1);
    else                   eqController.start(0);

   } else if (event.getAction() == MotionEvent.ACTION_UP) {
    if (v == peqSubButton || v == peqAddButton) eqController.stop();
   } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
    if (v == peqSubButton || v == peqAddButton) eqController.stop();
   }
   return false;
  }
 };

 /**
  * Receives each stepped ramp value; nothing is stored while an effect preset is active (efxMode
  * not 0).
  */
 private RampListener valueListener = new RampListener() {
  @Override
  public void onValueChanged(int newValue) {
   if (SystemState.getInstance().efxMode != 0) return;

   if (currentMode == PEQ_GAIN) {
    int hwGD = SystemState.getInstance().getHwCode();
    // On these hardware codes gain is held to raw 10..26, shown as -8..+8 dB; a ramp value of 30
    // is stored as 26.
    if(hwGD==0x02||hwGD==0x13||hwGD==0xA0||hwGD==0xA4||hwGD==0xA5||(hwGD>=0xB0&&hwGD<=0xB8)) {
     int upMax = 26;
     int downMin = 10;
     if(newValue>upMax){
      newValue = upMax;
     }else if(newValue<downMin){
     newValue = downMin;
  }
    }
    dbGain = newValue;
   } else if (currentMode == PEQ_FREQ) {
    freqIndex = newValue;
    freqHz    = FrequencyFormatter.frequencies[freqIndex];
    Logger.log(TAG, "freq_index: " + freqIndex);
   } else if (currentMode == PEQ_QFACT) {
    qValue = newValue;
   }
   // applyMode forwards the stored value to the listener and refreshes the column and the label.
   applyMode();
  }
 };

 // -------------------------------------------------------------------------
 // Peq listener
 // -------------------------------------------------------------------------

 EqChannelListener peqListener = new EqChannelListener() {
  // Callbacks from the band columns; a click selects that band and picks the parameter to edit, so
  // later minus/plus presses act on it.
  @Override public void onFreqClicked(int index) {
   // mode is never reassigned in this class and stays PEQ_GAIN, so a frequency click always
   // switches editing to PEQ_FREQ.
   currentMode = (mode == PEQ_GAIN) ? PEQ_FREQ : PEQ_GAIN;
   selectPeqAndRefresh(index);
  }

  @Override public void onGainClicked(int index) {
   currentMode = PEQ_GAIN;
   selectPeqAndRefresh(index);
  }

  // On these hardware codes the reported value is shifted up by 10, the inverse of the subtraction
  // in loadGainsFromDevice, so 8 becomes 18.
  @Override public void onGainChanged(int index, int gainValue) {
   int hwGD = SystemState.getInstance().getHwCode();
   if(hwGD==0x02||hwGD==0x13||hwGD==0xA0||hwGD==0xA4||hwGD==0xA5||(hwGD>=0xB0&&hwGD<=0xB8)) {
    gainValue += 10;
   }
   // onPeqGainChanged carries no band index, so a drag on another column first moves the selection
   // there, and the listener learns the band from onBandSelected.
   if (index != selectedPeq) {
    selectPeqAndRefresh(index);
   }
   actionListener.onPeqGainChanged(gainValue);
   // Passing false updates the shown gain but not the band type.
   updatePeqGain(selectedPeq, false);
  }

  // As with frequency clicks, mode stays PEQ_GAIN, so a Q click always edits PEQ_QFACT.
  @Override public void onQClicked(int index) {
   currentMode = (mode == PEQ_GAIN) ? PEQ_QFACT : PEQ_GAIN;
   selectPeqAndRefresh(index);
  }
 };

 // -------------------------------------------------------------------------
 // Chart setup
 // -------------------------------------------------------------------------

 private void initChart(View root) {
  // Zoom, drag and highlight are off, so a touch acts only through the listener below, which sets
  // levels.
  lineChart = root.findViewById(R.id.eqChartView_LineChart);
  lineChart.setBackgroundColor(Color.TRANSPARENT);
  lineChart.setDragEnabled(false);
  lineChart.setDoubleTapToZoomEnabled(false);
  lineChart.setPinchZoom(false);
  lineChart.setScaleEnabled(false);
  lineChart.setHighlightPerTapEnabled(false);
  lineChart.setHighlightPerDragEnabled(false);
  lineChart.getAxisRight().setEnabled(false);
  lineChart.getLegend().setEnabled(false);
  lineChart.getDescription().setEnabled(false);
  lineChart.setTouchEnabled(true);
  lineChart.setOnTouchListener(new View.OnTouchListener() {
   @SuppressLint("ClickableViewAccessibility")
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    // The touch point becomes chart values; x rounds to a band and y to a level, each clamped.
    // With bandCount 28 and maxGain 16, a touch at x 30.4, y 17.6 sets band 27 to 16.
    MPPointD pt = lineChart.getValuesByTouchPoint(event.getX(), event.getY(),
            YAxis.AxisDependency.LEFT);
    int index   = (int) Math.round(pt.x);
    if (index > bandCount - 1) index = bandCount - 1;
    else if (index < 0)        index = 0;
    int gainVal = (int) Math.round(pt.y);
    if (gainVal > maxGain)     gainVal = maxGain;
    else if (gainVal < 0)     gainVal = 0;
    int current = gainList.get(index);
    // Only a changed level redraws and notifies, so sliding within one cell sends nothing again.
    if (current != gainVal) {
     gainList.set(index, gainVal);
     gains[index]     = gainVal;
     gainBytes[index] = (byte) gainVal;
     refreshChart();
     Logger.log(TAG, "round: " + index + "  round2: " + gainVal);
     if (gainVal >= 0) actionListener.onLevelChanged(index, gainVal);
    }
    // Returning false lets the chart continue its own touch handling.
    return false;
   }
  });
 }

 // -------------------------------------------------------------------------
 // Chart core methods
 // -------------------------------------------------------------------------

 public void setupChartData() {
  // The hardware code picks the band count and level range; any unlisted code gets 40 bands with a
  // range of 36.
  switch (SystemState.getInstance().getHwCode()) {
   case 0x02: case 0x13:
    bandCount = 30;
    maxGain = 16;
    break;
   case 0xA0: case 0xA4: case 0xA5:
   case 0xB0: case 0xB1: case 0xB2: case 0xB3: case 0xB4:
   case 0xB5: case 0xB6: case 0xB7: case 0xB8:
    bandCount = 28;
    maxGain = 16;
    break;
   case 0xA1: case 0xA3:
    bandCount = 28;
    maxGain = 36;
    break;
   case 0x04: case 0x0C: case 0xA2:
    bandCount = 32;
    maxGain = 36;
    break;

   default:
    bandCount = 40;
    maxGain = 36;
    break;
  }

  gainList.clear();
  // Each shown band starts at the middle level, maxGain / 2: 8 for 16 and 18 for 36. Slots beyond
  // bandCount keep their previous values.
  for (int i = 0; i < bandCount; i++) {
   gainBytes[i] = (byte) (maxGain / 2);
   gains[i]     = gainBytes[i];
   gainList.add((int) gainBytes[i]);

   EqBand band = new EqBand();
   band.setIndex(i);
   // This overwrites the band frequency indices in the shared SystemState from a table chosen by
   // hardware code, so every later reader of bandFreqIndex sees these values.
   switch (SystemState.getInstance().getHwCode()) {
    case 0x04: case 0x0C: case 0xA2:
     SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableB[i];
     break;
    case 0x02: case 0x13:
     SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableC[i];
     break;
    case 0xA0: case 0xA4: case 0xA5:
    case 0xB0: case 0xB1: case 0xB2: case 0xB3: case 0xB4:
    case 0xB5: case 0xB6: case 0xB7: case 0xB8:
     SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableD[i];
     break;
    case 0xA1: case 0xA3:
     SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableE[i];
     break;
    default:
     SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableA[i];
     break;
   }
   band.setLabel(FrequencyFormatter.format(
           SystemState.getInstance().bandFreqIndex[i]));
   band.setValue(gainBytes[i]);
   bandList.add(band);
  }

  YAxis leftAxis = lineChart.getAxisLeft();
  // The left axis spans 0 to maxGain + 1, one level above the highest value the touch handler
  // allows.
  leftAxis.mAxisRange = maxGain;
  leftAxis.setAxisMaximum(maxGain + 1);
  leftAxis.setAxisMinimum(0f);
  leftAxis.setSpaceTop(5f);
  leftAxis.setSpaceBottom(5f);
  leftAxis.setDrawGridLines(false);
  leftAxis.setDrawLabels(false);

  XAxis xAxis = lineChart.getXAxis();
  xAxis.setAvoidFirstLastClipping(true);
  xAxis.setTextSize(1f);
  xAxis.setAxisLineWidth(0.5f);
  xAxis.setSpaceMax(0.5f);
  xAxis.setGridColor(Color.GRAY);
  // The x axis covers exactly the shown band indices, with one label per band.
  xAxis.setAxisMaximum(bandCount - 1);
  xAxis.setAxisMinimum(0);
  xAxis.setAvoidFirstLastClipping(true);
  xAxis.setAxisLineColor(56);
  xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
  xAxis.setDrawLabels(true);
  xAxis.setGranularity(1f);
  xAxis.setTextSize(2f);
  xAxis.setLabelCount(bandCount, false);
  xAxis.setTextColor(Color.WHITE);
  // Labels are looked up by band index in SystemState.bandFreqIndex when drawn, so they follow
  // later changes to that array.
  xAxis.setValueFormatter(new IAxisValueFormatter() {
   @Override
   public String getFormattedValue(float value, AxisBase axis) {
    return FrequencyFormatter.format(
            SystemState.getInstance().bandFreqIndex[(int) value]);
   }
  });
 }

 /**
  * Rebuilds the data set from all 40 entries of gains and redraws. The fill line at -maxGain lies
  * below the axis minimum of 0, so the area under the curve is filled down past the chart bottom.
  * The gradient uses one colour with alpha 150 of 255.
  */
 private void refreshChart() {
  if (gainList == null) return;
  ArrayList<Entry> dataSetList = new ArrayList<>();
  for (int i = 0; i < gains.length; i++) {
   dataSetList.add(new Entry(i, gains[i]));
  }
  LineDataSet lineDataSet = new LineDataSet(dataSetList, "");
  lineDataSet.setColor(Color.WHITE);
  lineDataSet.setLineWidth(1.0f);
  lineDataSet.setDrawCircles(false);
  lineDataSet.setDrawValues(false);
  lineDataSet.setDrawFilled(true);
  GradientDrawable gradient = new GradientDrawable(
          GradientDrawable.Orientation.LEFT_RIGHT,
          new int[]{0xFF96DA32, 0xFF96DA32, 0xFF96DA32, 0xFF96DA32, 0xFF96DA32});
  gradient.setAlpha(150);
  lineDataSet.setFillDrawable(gradient);
  lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
  lineDataSet.setFillFormatter(new IFillFormatter() {
   @Override
   public float getFillLinePosition(ILineDataSet ds, LineDataProvider provider) {
    return -maxGain;
   }
  });
  lineChart.setData(new LineData(lineDataSet));
  lineChart.invalidate();
 }

 // -------------------------------------------------------------------------
 // Core behaviour: band re-org, application, selection, enabling
 // -------------------------------------------------------------------------

 /**
  * Apply the edited parameter of the selected filter band for {@link #currentMode}.
  */
 private void applyMode() {
  // For gain, the chart is reloaded from SystemState.eqGains after the listener is told. For
  // frequency, a local freqIndex, found again from freqHz, shadows the field.
  if (currentMode == PEQ_GAIN) {
   actionListener.onPeqGainChanged(dbGain);
   updatePeqGain(selectedPeq, true);
   loadGainsFromDevice();
  } else if (currentMode == PEQ_FREQ) {
   int freqIndex = FrequencyFormatter.indexOfFrequency(freqHz);
   actionListener.onFreqChanged(freqIndex);
   peqFragments[selectedPeq].setFrequency(freqIndex);
  } else if (currentMode == PEQ_QFACT) {
   actionListener.onQChanged(qValue);
   updatePeqQ(selectedPeq);
  }
  updateValueLabel(currentMode);
 }

 /** Deselect and disable all filter bands. */
 private void resetAllPeqs() {
  // Clears highlights on all 40 columns, including hidden ones.
  for (int i = 0; i < peqFragments.length; i++) {
   peqFragments[i].setTrackSelected(false);
   updateBandState(i, false, currentMode);
  }
 }

 /**
  * Every column is deselected before one is highlighted, so at most one column is selected.
  */
 private void selectPeq(int index) {
  resetAllPeqs();
  peqFragments[index].setTrackSelected(true);
  updateBandState(index, true, currentMode);
 }

 /** Select a filter, load its current parameters and notify the listener. */
 private void selectPeqAndRefresh(int index) {
  // selectedPeq is set first because applyMode and later ramp values act on it.
  selectedPeq = index;
  selectPeq(index);
  loadPeqValues(index);
  actionListener.onBandSelected(index);
 }

 /** Load a specific PEQ filter's parameters */
 private void loadPeqValues(int index) {
  // The editing fields are refilled from shared state for this band; the value label then shows
  // the edited parameter.
  dbGain = SystemState.getInstance().eqGains[index];
  freqIndex = SystemState.getInstance().bandFreqIndex[index];
  freqHz = FrequencyFormatter.frequencies[freqIndex];
  qValue = SystemState.getInstance().qValues[index];
  updateValueLabel(currentMode);
 }

 /** Load the band gains into the chart and refresh the EFX overlay. */
 private void loadGainsFromDevice() {
  // Only the first SignalLevelTable.defaultLevel bands are loaded. On the clamped hardware codes,
  // raw gain is held to 10..26 and shifted down by 10, so raw 18 plots at 8, the middle of a 0..16
  // chart.
  for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
   int gain = SystemState.getInstance().eqGains[i];
   int hwGD = SystemState.getInstance().getHwCode();
   if(hwGD==0x02||hwGD==0x13||hwGD==0xA0||hwGD==0xA4||hwGD==0xA5||(hwGD>=0xB0&&hwGD<=0xB8)) {
    if (gain > 26) {
     gain = 26;
    } else if (gain < 10) {
     gain = 10;
    }
    gain = gain - 10;
   }
   gains[i] = gain;
  }
  refreshChart();
  updateEfxLabel();
 }

 // -------------------------------------------------------------------------
 // Update helpers
 // -------------------------------------------------------------------------

 private void updateEfxLabel() {
  // efxMode indexes the eq_efx string array and must lie within it. Mode 0 shows the chart and
  // band controls; any other mode hides them behind the cover, which shows the preset name.
  int efxIndex = SystemState.getInstance().efxMode;
  efxNameView.setText(getResources().getStringArray(R.array.eq_efx)[efxIndex]);
  if (SystemState.getInstance().efxMode == 0) {
   efxCoverLayout.setVisibility(View.INVISIBLE);
   lineChartLayout.setVisibility(View.VISIBLE);
   eqSetupLayout.setVisibility(View.VISIBLE);
  } else {
   efxCoverLayout.setVisibility(View.VISIBLE);
   lineChartLayout.setVisibility(View.INVISIBLE);
   eqSetupLayout.setVisibility(View.INVISIBLE);
  }
 }

 /** Update the frequency/gain/Q visual state of a single PEQ fragment. */
 private void updateBandState(int index, boolean active, int mode) {
  // All three highlights are cleared first so that switching parameter never leaves two lit;
  // inactive columns stay cleared.
  peqFragments[index].setGainSelected(false);
  peqFragments[index].setFreqSelected(false);
  peqFragments[index].setQSelected(false);
  if (!active) return;
  switch (mode) {
   case PEQ_FREQ:   peqFragments[index].setFreqSelected(true); break;
   case PEQ_GAIN:   peqFragments[index].setGainSelected(true); break;
   case PEQ_QFACT:  peqFragments[index].setQSelected(true);    break;
  }
 }

 /** Update the large numeric label in the bottom action bar. */
 private void updateValueLabel(int mode) {
  // Frequency text is whole hertz below 1000 Hz. Below 10000 it has two kHz decimals (2500 gives
  // 2.50kHz). Otherwise it has one decimal, capped at the last table frequency (12500 gives
  // 12.5kHz). Q is shown with one decimal, so 5 becomes 5.0. String.format uses the default
  // locale, so the decimal separator can differ.
  if (mode == PEQ_GAIN) {
   peqParamsView.setText(String.format("%ddB", dbGain - 18));
  } else if (mode == PEQ_FREQ) {
   if (freqHz < 100) {
    peqParamsView.setText(String.format("%dHz", (int) freqHz));
   } else if (freqHz < 1000) {
    peqParamsView.setText(String.format("%dHz", (int) freqHz));
   } else if (freqHz < 10000) {
    peqParamsView.setText(String.format("%.2fkHz", freqHz / 1000));
   } else {
    double max = FrequencyFormatter.frequencies[FrequencyFormatter.frequencies.length - 1];
    double freqK = (freqHz > max ? max : freqHz) / 1000;
    peqParamsView.setText(String.format("%.1fkHz", freqK));
   }
  } else if (mode == PEQ_QFACT) {
   peqParamsView.setText(String.format("%.1f", (double) qValue));
  }
 }

 // -------------------------------------------------------------------------
 // PEQ fragment initialisation
 // -------------------------------------------------------------------------

 public void initPeqFragments(View root) {
  // The layout listener removes itself first, so widths are measured only once, after the first
  // layout pass.
  peqScrollView = root.findViewById(R.id.peq_scrollview);
  peqScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
           @Override
           public void onGlobalLayout() {
            peqScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            peqFragmentWidth  = peqFragments[0].getView().getWidth();
            scrollViewWidth   = peqScrollView.getWidth();
            // The full width is column width times the shown band count; for example, 120 px
            // columns and 30 bands give 3600 px.
            scrollViewMaxWidth = peqFragmentWidth * SignalLevelTable.defaultLevel;
            Logger.log(TAG, "widthPEQFragment: "   + peqFragmentWidth);
            Logger.log(TAG, "widthScrollViewWindow: " + scrollViewWidth);
            Logger.log(TAG, "widthScrollViewMax: "  + scrollViewMaxWidth);
           }
          });

  peqLayouts    = new LinearLayout[40];
  // 40 fragments always exist, one per layout id. Hardware with fewer bands only hides the
  // extra ones.
  peqFragments = new EqChannelFragment[40];
  for (int i = 0; i < peqFragments.length; i++) {
   // a band column restored with this fragment is kept, not added again
   peqFragments[i] = (EqChannelFragment) getChildFragmentManager().findFragmentById(peqLayoutIds[i]);
   if (peqFragments[i] == null) peqFragments[i] = new EqChannelFragment(i);
   peqFragments[i].setListener(peqListener);
   peqLayouts[i] = root.findViewById(peqLayoutIds[i]);
  }
  // The new fragments are added in one transaction that is committed after the unused layouts are
  // hidden.
  androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
  for (int i = 0; i < peqFragments.length; i++) {
   if (!peqFragments[i].isAdded()) transaction.add(peqLayoutIds[i], peqFragments[i]);
  }
  // Columns from SignalLevelTable.defaultLevel upward are hidden until refreshBandVisibility
  // decides per hardware code.
  for (int i = SignalLevelTable.defaultLevel; i < peqFragments.length; i++) {
   peqLayouts[i].setVisibility(View.GONE);
  }
  transaction.commit();

  // Initialize value controller
  eqController = new ValueRamp();
  eqController.setListener(valueListener);
 }

 // -------------------------------------------------------------------------
 // Public helper methods
 // -------------------------------------------------------------------------

 public void refreshBandVisibility() {
  // Codes 0x04 and 0x0C hide columns 32..39 and every Q control, leaving other visibility as it
  // was. Other codes first show all 40 columns and set Q per code, then hide the tail: 30 columns
  // stay for 0x02/0x13, 28 for A0, A1, A3, A4, A5 and B0..B8, and 32 for 0xA2.
  switch (SystemState.getInstance().getHwCode()) {
   case 0x04: case 0x0C:
    for (int i = 32; i < 40; i++) {
     peqLayouts[i].setVisibility(View.GONE);
    }
    for(int i=0;i<peqFragments.length;i++){
     peqFragments[i].setQVisible(false);
    }
    break;

   default:
    for (int i = 0; i < 40; i++) {
     peqLayouts[i].setVisibility(View.VISIBLE);
     switch(SystemState.getInstance().getHwCode()) {
      case 0xA1: case 0xA2: case 0xA3:
      case 0xB0: case 0xB3: case 0xB6:
      peqFragments[i].setQVisible(false);
      qLabelView.setVisibility(View.GONE);
      break;
      default:
      peqFragments[i].setQVisible(true);
      qLabelView.setVisibility(View.VISIBLE);
     }
    }
    switch (SystemState.getInstance().getHwCode()) {
     case 0x02:case 0x13:
      for (int i = 30; i < 40; i++) {
       peqLayouts[i].setVisibility(View.GONE);
      }
      break;
     case 0xA0: case 0xA1: case 0xA3: case 0xA4: case 0xA5:
     case 0xB0: case 0xB1: case 0xB2: case 0xB3: case 0xB4:
     case 0xB5: case 0xB6: case 0xB7: case 0xB8:
      for (int i = 28; i < 40; i++) {
       peqLayouts[i].setVisibility(View.GONE);
      }
      break;
     case 0xA2:
      for (int i = 32; i < 40; i++) {
       peqLayouts[i].setVisibility(View.GONE);
      }
      break;
     default:
      break;
    }
    break;
  }

  // Radios 9 and 10 become INVISIBLE rather than GONE, so the row keeps its spacing; only 0xA4
  // removes radio 7.
  switch (SystemState.getInstance().getHwCode()){
   case 0xB1: case 0xB2: case 0xB4:
   case 0xB5: case 0xB7: case 0xB8:
   efxRadioButtons[9].setVisibility(View.VISIBLE);
    efxRadioButtons[10].setVisibility(View.VISIBLE);
    break;
   default:
    efxRadioButtons[9].setVisibility(View.INVISIBLE);
    efxRadioButtons[10].setVisibility(View.INVISIBLE);
    break;
  }
  if(SystemState.getInstance().getHwCode()==0xA4){
   efxRadioButtons[7].setVisibility(View.GONE);
  }else{
   efxRadioButtons[7].setVisibility(View.VISIBLE);
  }

  // Each shown column gets its gain with band type, its frequency and its Q from shared state.
  for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
   updatePeqGain(i, true);
   updatePeqFreq(i);
   updatePeqQ(i);
  }

  // currentMode only ever holds one of the three values, so this always reselects the current band
  // and notifies onBandSelected.
  if (currentMode == PEQ_FREQ || currentMode == PEQ_GAIN || currentMode == PEQ_QFACT) {
   selectPeqAndRefresh(selectedPeq);
  }

  // The overlay, the radio checks and the chart gains are refreshed last, after the band columns.
  updateEfxLabel();
  refreshEfxChecks();
  loadGainsFromDevice();
 }

 /**
  * Checks exactly the radio matching efxMode; a mode outside 0..10 leaves none checked.
  */
 public void refreshEfxChecks() {
  for (int i = 0; i < 11; i++) {
   if (i == SystemState.getInstance().efxMode) {
    efxRadioButtons[i].setChecked(true);
   } else {
    efxRadioButtons[i].setChecked(false);
   }
  }
 }

 /**
  * The scroll offset is column width times index, so 120 px columns put band 5 at x 600.
  * peqFragmentWidth stays 0 until the first layout, so an earlier call scrolls to the start.
  */
 public void scrollToPeq(int index) {
  selectPeqAndRefresh(index);
  peqScrollView.scrollTo(peqFragmentWidth * index, 0);
 }

 /**
  * The stored frequency index is looked up in the table and converted back with indexOfFrequency
  * before it is shown.
  */
 public void updatePeqFreq(int index) {
  int freqIdx = SystemState.getInstance().bandFreqIndex[index];
  peqFragments[index].setFrequency(
          FrequencyFormatter.indexOfFrequency(FrequencyFormatter.frequencies[freqIdx]));
 }

 /**
  * The column shows raw gain minus 18, so raw 12 displays -6; with update true, the raw gain also
  * goes to setBandType.
  */
 public void updatePeqGain(int index, boolean update) {
  int gainVal = SystemState.getInstance().eqGains[index] - 18;
  peqFragments[index].setGainValue(gainVal);
  if (update)  {
   peqFragments[index].setBandType(SystemState.getInstance().eqGains[index]);
  }
 }

 /**
  * Q is passed to the column as stored in SystemState.qValues, without scaling.
  */
 public void updatePeqQ(int index) {
  peqFragments[index].setQValue(SystemState.getInstance().qValues[index]);
 }
}
