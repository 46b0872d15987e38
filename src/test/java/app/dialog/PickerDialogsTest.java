package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caltetor.nosio_application.stub.HeadUnitStandIn;
import com.db.deaf_bonce_application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    @Test
    public void listPickerReportsAnEmptyListThenTheIndexPicked() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        final ListViewDialog picker = new ListViewDialog();
        final List<String> told = new ArrayList<>();
        picker.setListener(new PickerListener() {
            @Override
            public void onItemSelected(int position) {
                told.add("picked " + position);
            }

            @Override
            public void onEmpty() {
                told.add("empty");
                picker.addItem(0, "Front");
                picker.addItem(1, "Rear");
                picker.addItem(2, "All");
            }
        });
        picker.show(host.get().getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        // resumed again with its items, the list is not reported empty
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = picker.getView().findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_item).performClick();
        assertEquals(Arrays.asList("empty", "picked 1"), told);
    }

    @Test
    public void devicePickerListsAUnitOnceAndReportsTheAddressTapped() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BtDeviceDialog picker = new BtDeviceDialog(host);
        final List<String> told = new ArrayList<>();
        picker.setListener(new DeviceDialogListener() {
            @Override
            public void onDeviceSelected(String address) {
                told.add(address);
            }

            @Override
            public void onEnableLocation() {
            }
        });
        picker.show(host.getSupportFragmentManager(), "devices");
        shadowOf(Looper.getMainLooper()).idle();
        // both units advertise every 200 ms, so each is seen several times
        new HeadUnitStandIn().putInRange();
        HeadUnitStandIn second = new HeadUnitStandIn("66:77:88:99:AA:BB").putInRange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = picker.getView().findViewById(R.id.new_devices);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Arrays.asList(second.getAddress()), told);
    }
}
