/*
 * Tests RadioSettingsFragment's RDS rows and its PTY picker. showSettings hooks the sender, keeps
 * the host activity in a field and attaches a fresh fragment. The first test switches hardware
 * codes and rdsValue on the singleton, calls refreshControls and checks which StepBtnLinerLayout
 * rows are visible. The second test opens the PTY list dialog, taps an entry and checks the packet
 * that is sent and the row's value.
 */
package app.ui.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.dialog.ListViewDialog;

import com.caltetor.nosio_application.view.StepBtnLinerLayout;
import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioSettingsFragmentTest {

    private final List<byte[]> sent = new ArrayList<>();
    /**
     * Kept so that the picker test can look up the dialog fragment through the activity's fragment
     * manager.
     */
    private FragmentActivity host;

    private RadioSettingsFragment showSettings() {
        DataDecoder.getInstance().setCommandSender(sent::add);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RadioSettingsFragment settings = new RadioSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        return settings;
    }

    @Test
    public void rdsGroupHidesWithRdsOffAndOnModelsWithoutRds() {
        RadioSettingsFragment settings = showSettings();
        View root = settings.getView();
        // On hardware 0xB8 with RDS on, the PTY row is shown.
        SystemState.getInstance().setHwCode(0xB8);
        SystemState.getInstance().rdsValue = 1;
        settings.refreshControls();
        assertEquals(View.VISIBLE, root.findViewById(R.id.sbll_pty).getVisibility());

        // Tapping the RDS row's sub control turns RDS off, and the TA and PTY rows hide without
        // another refreshControls call.
        root.findViewById(R.id.sbll_rds).findViewById(R.id.tv_sub).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.sbll_ta).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.sbll_pty).getVisibility());

        // On 0xB6 the RDS and AF rows stay hidden even with rdsValue 1, so the model can hide the
        // RDS group whatever the setting is.
        SystemState.getInstance().setHwCode(0xB6);
        SystemState.getInstance().rdsValue = 1;
        settings.refreshControls();
        assertEquals(View.GONE, root.findViewById(R.id.sbll_rds).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.sbll_af).getVisibility());
    }

    @Test
    public void ptyValueOpensTheListAndSendsThePickedType() {
        RadioSettingsFragment settings = showSettings();
        StepBtnLinerLayout pty = settings.getView().findViewById(R.id.sbll_pty);
        pty.findViewById(R.id.tv_value).performClick();
        // Lets the dialog fragment's transaction run, so the picker is attached and has a view.
        shadowOf(Looper.getMainLooper()).idle();

        ListViewDialog picker = null;
        // The picker is found by its type among the activity's fragments; if several match, the
        // last one wins.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListViewDialog) picker = (ListViewDialog) f;
        }
        RecyclerView list = picker.getView().findViewById(R.id.recyclerview);
        // The list has one row for each entry of pty_array.
        assertEquals(host.getResources().getStringArray(R.array.pty_array).length, list.getAdapter().getItemCount());
        // A measure spec of 0 means UNSPECIFIED with size 0. The 1000 by 4000 layout then binds
        // the first rows, so position 4 has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btn_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Picking position 4 sends the PTY item setting with value 4, and the row then shows 4, so
        // the list position is the value that is sent.
        assertArrayEquals(PacketBuilder.buildAppSettingCommand(IndexTable.SettingMsg.MSG_PTY_ITEM.getCode(), 4),
                sent.get(sent.size() - 1));
        assertEquals(4, pty.getValue());
    }
}
