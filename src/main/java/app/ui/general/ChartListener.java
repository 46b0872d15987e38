/*
 * Callback the equalizer fragment calls when its chart button is clicked.
 */
package app.ui.general;

public interface ChartListener {
    void onChartClicked();
}
