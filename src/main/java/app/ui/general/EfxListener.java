/*
 * Single-method callback interface whose onAction takes no arguments.
 */
package app.ui.general;

public interface EfxListener {
    void onAction();

}
