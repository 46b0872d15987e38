/*
 * Shows each dialog on a Robolectric FragmentActivity, recreates the activity as a rotation would,
 * and checks whether the dialog survives: the device picker, setting dialog and EQ dialog are
 * expected to be gone, while the loading dialog keeps its view. One more test checks the delay the
 * setting dialog opens with.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A fresh activity per test instance, already through setup, so fragments can be shown on it.
     */
    private final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();

    private void showAndRecreate(DialogFragment dialog) {
        dialog.show(host.get().getSupportFragmentManager(), "dialog");
        // Idling runs the pending show transaction, so the dialog is attached before the recreate.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreate destroys and rebuilds the activity, and the fragment manager brings the dialog
        // back under its tag.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void devicePickerRecreatedAfterARotationClosesInsteadOfCrashing() {
        showAndRecreate(new BtDeviceDialog(host.get()));
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void loadingDialogRecreatedAfterARotationStillShowsItsSpinner() {
        showAndRecreate(new LoadingDialog(host.get()));
        assertNotNull(host.get().getSupportFragmentManager().findFragmentByTag("dialog").getView());
    }

    @Test
    public void settingDialogRecreatedAfterARotationClosesInsteadOfSendingNowhere() {
        showAndRecreate(new GeneralSettingDialog());
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void eqDialogRecreatedAfterARotationClosesInsteadOfSendingNowhere() {
        showAndRecreate(new EqLandDialog());
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void delayDialogOpensAtTheDelayItIsGiven() {
        GeneralSettingDialog dialog = new GeneralSettingDialog();
        dialog.setMode(1);
        // Both are set before show, so the view has to take them when it is created.
        dialog.setDelay(96);
        dialog.show(host.get().getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(96, ((SeekBar) dialog.getView().findViewById(R.id.seekbar_dialog)).getProgress());
        assertEquals("2.000MS", ((TextView) dialog.getView().findViewById(R.id.tv_delay_ms)).getText().toString());
    }
}
