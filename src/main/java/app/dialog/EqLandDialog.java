/*
 * A landscape equalizer dialog that draws band gains as a filled curve on an MPAndroidChart
 * LineChart. Touching the chart sets one band's gain and reports it through EqDialogListener; the
 * effect and reset buttons also report to the listener. initViews calls setupChart and then
 * setupBands, in that order, because setupBands sets up the axes of the chart setupChart found.
 * setupBands uses the hardware code in SystemState to pick the band count and frequency table, and
 * fills SystemState.bandFreqIndex, which the x axis labels read. On each resume, refresh loads
 * SystemState.eqGains into the curve.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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

import app.bt.command.SystemState;
import app.log.FrequencyFormatter;
import app.log.Logger;
import app.model.EqBand;
import app.radio.tables.SignalLevelTable;

import java.util.ArrayList;
import java.util.List;

public class EqLandDialog extends DialogFragment {

    private EqDialogListener eqListener;
    private LineChart lineChart;
    private Button backButton, efxButton, resetButton;
    private LinearLayout efxCoverLayout, chartLayout;
    private TextView efxLabel;
    /**
     * Gains on the chart run from 0 to gainRange, and each band starts at the midpoint, 16 / 2 =
     * 8.
     */
    public int gainRange = 16;
    /**
     * Starts at 40 and is replaced in setupBands by the hardware's band count.
     */
    public int bandCount = 40;

    /**
     * Has 40 slots however many bands are in use. updateChart plots every slot, and the x axis
     * range set in setupBands bounds what is shown.
     */
    private int[] bandValues = new int[40];
    private ArrayList<Integer> bandValueList = new ArrayList<Integer>();
    /**
     * Sized when the field initializers run, while bandCount is still 40, so it fits any band
     * count setupBands can choose.
     */
    private byte[] bandBytes = new byte[bandCount];
    private List<EqBand> bands = new ArrayList<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                dismiss();
            } else if (view == efxButton) {
                // efxMode steps through the eq_efx names and wraps to 0. With three names the
                // order is 0, 1, 2, 0.
                SystemState.getInstance().efxMode++;
                if (SystemState.getInstance().efxMode >= getResources().getStringArray(R.array.eq_efx).length) {
                    SystemState.getInstance().efxMode = 0;
                }
                updateEfxLabel();
                efxButton.setText(getResources().getStringArray(R.array.eq_efx)[SystemState.getInstance().efxMode]);
                // The label and button are updated before the listener hears of the change, so the
                // new mode is already in SystemState and on screen.
                eqListener.onEfxChanged();
            } else if (view == resetButton) {
                eqListener.onReset();
            }
        }
    };

    public EqLandDialog() {

    }

    /**
     * Uses the hardware code twice: first for the band count, then, per band, for the table that
     * gives its frequency. For example, code 0xa1 gives 28 bands read from levelTableE, and an
     * unlisted code gives 40 bands from levelTableD.
     */
    private void setupBands() {
        // number of bands depends on the hardware code
        switch (SystemState.getInstance().getHwCode()) {
            case 0x02:
                bandCount = 30;
                break;
            case 0x04:
            case 0x0c:
                bandCount = 32;
                break;
            case 0xa0:
            case 0xa1:
            case 0xa3:
            case 0xa4:
            case 0xa5:
                bandCount = 28;
                break;
            case 0xa2:
                bandCount = 32;
                break;

            case 0x13:
                bandCount = 30;
                break;
            case 0xB0:
            case 0xB1:
            case 0xB2:
            case 0xB3:
            case 0xB4:
            case 0xB5:
            case 0xB6:
            case 0xB7:
            case 0xB8:
                bandCount = 28;
                break;
            default:
                bandCount = 40;
                break;
        }

        // The list is cleared so that a second setup, on a recreated view, starts again from band
        // 0.
        bandValueList.clear();
        for (int i = 0; i < bandCount; i++) {
            // Each band starts at gainRange / 2 = 8, which is stored in all three copies of the
            // band state.
            bandBytes[i] = (byte) (gainRange / 2);
            bandValues[i] = bandBytes[i];
            bandValueList.add(bandValues[i]);

            EqBand band = new EqBand();
            band.setIndex(i);

            switch (SystemState.getInstance().getHwCode()) {
                case 0x02:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableC[i];
                    break;

                case 0x04:
                case 0x0c:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableB[i];
                    break;

                case 0xa0:
                case 0xa4:
                case 0xa5:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableA[i];
                    break;

                case 0xa2:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableB[i];
                    break;

                case 0xa1:
                case 0xa3:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableE[i];
                    break;

                case 0x13:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableC[i];
                    break;


                case 0xb0:
                case 0xb1:
                case 0xb2:
                case 0xb3:
                case 0xb4:
                case 0xb5:
                case 0xb6:
                case 0xb7:
                case 0xb8:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableA[i];
                    break;
                default:
                    SystemState.getInstance().bandFreqIndex[i] = SignalLevelTable.levelTableD[i];
                    break;
            }
            // The label is built from the frequency value this band was just given.
            band.setLabel(FrequencyFormatter.format(SystemState.getInstance().bandFreqIndex[i]));
            band.setValue(bandBytes[i]);
            bands.add(band);
        }

        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.mAxisRange = gainRange;
        // The top of the axis is one step above the largest gain, 17 for a range of 16, so the
        // curve is not drawn against the top edge.
        axisLeft.setAxisMaximum(gainRange + 1);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setSpaceTop(5f);
        axisLeft.setSpaceBottom(5f);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextSize(1f);
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setSpaceMax(0.5f);
        xAxis.setGridColor(Color.GRAY);
        // The x axis runs from band 0 to the last band, for example 0 to 27 with 28 bands, one
        // step per band.
        xAxis.setAxisMaximum(bandCount - 1);
        xAxis.setAxisMinimum(0f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisLineColor(56);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(2f);
        // Asks for one label per band; with granularity 1 they fall on whole band indexes.
        xAxis.setLabelCount(bandCount, false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is cast to an int band index, and the frequency stored for that
                // band is formatted as the label.
                return FrequencyFormatter.format(SystemState.getInstance().bandFreqIndex[(int) value]);
            }
        });
    }

    private void setupChart(View view) {
        lineChart = view.findViewById(R.id.eqChartView_LineChart);
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.setDragEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setScaleEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);  // hide legend
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                motionEvent.getAction();

                YAxis.AxisDependency savedAxis = YAxis.AxisDependency.LEFT;

                MPPointD val = null;
                // Turns the touch pixel into chart values on the left axis: x is a band position
                // and y is a gain.
                val = lineChart.getValuesByTouchPoint(motionEvent.getX(), motionEvent.getY(), savedAxis);


                // Rounds to the nearest band and clamps. With 28 bands, x = 27.6 rounds to 28 and
                // is clamped to 27.
                int band = (int) Math.round(val.x);
                if (band > bandCount - 1) {
                    band = bandCount - 1;
                } else if (band < 0) {
                    band = 0;
                }

                // Rounds to the nearest whole gain and clamps to 0..gainRange. y = 17.4 gives 17,
                // which is clamped to 16.
                int gain = (int) Math.round(val.y);
                if (gain > gainRange) {
                    gain = gainRange;
                } else if (gain < 0) {
                    gain = 0;
                }

                // Compares with the value the curve shows (loadBandValues sets bandValues only);
                // the listener is told only when a band actually changes.
                if (bandValues[band] != gain) {
                    bandValueList.set(band, gain);
                    bandValues[band] = gain;
                    bandBytes[band] = (byte) gain;
                    updateChart();

                    Logger.log("EQLandDialog", "round: " + band + "  round2: " + gain);
                    if (gain >= 0)
                        eqListener.onBandChanged(band, gain);
                }
                // Returning false lets the chart go on with its own touch handling after this
                // listener.
                return false;
            }
        });
    }

    private void initViews(View view) {
        Logger.log("EQLandDialog", "eqLandDialogInit");
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        efxButton = view.findViewById(R.id.btn_efx_mode);
        efxButton.setOnClickListener(clickListener);
        efxButton.setText(getResources().getStringArray(R.array.eq_efx)[SystemState.getInstance().efxMode]);
        resetButton = view.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(clickListener);
        chartLayout = view.findViewById(R.id.layout_line_chart);
        efxCoverLayout = view.findViewById(R.id.layout_efx_cover);
        efxLabel = view.findViewById(R.id.tv_efx);

        setupChart(view);
        setupBands();
    }

    /**
     * Clamps each stored gain to 10..26 and subtracts 10 to get a chart value from 0 to 16. For
     * example, 30 gives 16, 5 gives 0 and 18 gives 8. It fills SignalLevelTable.defaultLevel
     * slots, then redraws and updates the effect label.
     */
    private void loadBandValues() {
        for (int i = 0; i < SignalLevelTable.defaultLevel; i++) {
            int value = SystemState.getInstance().eqGains[i];
            if (value > 26) {
                value = 26;
            } else if (value < 10) {
                value = 10;
            }
            value -= 10;
            bandValues[i] = value;
        }
        updateChart();
        updateEfxLabel();
    }

    /**
     * Builds a new data set from bandValues on every call and replaces the chart's data, so the
     * curve always shows the current array.
     */
    private void updateChart() {
        if (bandValueList != null) {
            ArrayList<Entry> vals = new ArrayList<Entry>();
            for (int i = 0; i < bandValues.length; i++) {
                vals.add(new Entry(i, bandValues[i]));
            }

            LineDataSet set1;
            set1 = new LineDataSet(vals, "");
            set1.setColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);

            // The fill runs left to right through six colors; alpha 150 of 255 leaves it partly
            // see-through.
            GradientDrawable drawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0xFFFF0000, 0xFFFC9303, 0xFFFFF700, 0xFF00FF00, 0xFF0000FF, 0xFF562F7E});

            drawable.setAlpha(150);
            set1.setFillDrawable(drawable);
            set1.setDrawFilled(true);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            set1.setFillFormatter(new IFillFormatter()
            {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataSetProvider) {
                    // The fill line sits at -gainRange, below the axis minimum of 0, so the fill
                    // reaches the bottom of the chart under the whole curve.
                    return -gainRange;
                }
            });

            LineData data = new LineData(set1);
            lineChart.setData(data);
            lineChart.invalidate();
        }
    }

    private void updateEfxLabel() {
        int mode = SystemState.getInstance().efxMode;
        efxLabel.setText(getResources().getStringArray(R.array.eq_efx)[mode]);
        // Mode 0 shows the chart and the reset button. Any other mode covers the chart and hides
        // reset.
        if (SystemState.getInstance().efxMode == 0) {
            efxCoverLayout.setVisibility(View.INVISIBLE);
            chartLayout.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        } else {
            efxCoverLayout.setVisibility(View.VISIBLE);
            chartLayout.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setEqListener(EqDialogListener eqListener) {
        this.eqListener = eqListener;
    }

    /**
     * Public so the host can reload the curve after SystemState gains change while the dialog is
     * open.
     */
    public void refresh() {
        loadBandValues();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost its listener, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_eq_land, container, false);
        // The title is removed before the view is returned, while the dialog's content is not yet
        // set.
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
        Logger.log("EQLandDialog", "onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.log("EQLandDialog", "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so gains changed while the dialog was hidden are shown.
        refresh();
    }

}
