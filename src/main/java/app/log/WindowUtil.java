package app.log;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up applied once the main screen is built: the display stays on while the remote is
 * in front.
 */
public class WindowUtil {
    public static void apply(Activity activity) {
        // The flag acts only while this activity's window is visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
