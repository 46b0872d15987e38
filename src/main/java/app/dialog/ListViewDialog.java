/*
 * A dialog that lists items in a RecyclerView; tapping a row passes its position to the
 * PickerListener. Items are added through the adapter once the view exists. On resume the listener
 * is told if the list is still empty, and the adapter's items are cleared when the view is
 * destroyed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.db.deaf_bonce_application.R;

import java.util.ArrayList;

import app.list.ItemListAdapter;
import app.list.ListItem;
import app.log.Logger;

public class ListViewDialog extends DialogFragment {
    private RecyclerView recyclerView;
    private ItemListAdapter adapter;
    private ArrayList<ListItem> items;
    private PickerListener listener;
    private TextView titleView;

    /**
     * Only forwards the position; closing the dialog is left to the listener.
     */
    ItemListAdapter.ItemClickListener itemClickListener = new ItemListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            Logger.log("ListViewDialog", "position: " + position);
            listener.onItemSelected(position);
        }
    };

    /**
     * Builds a fresh adapter over a new empty list each time the view is created, so rows from an
     * earlier view are not carried over.
     */
    private void initViews(View view) {
        Logger.log("ListViewDialog", "listViewDialogInit");
        titleView = view.findViewById(R.id.tv_list_view_title);
        items = new ArrayList<ListItem>();
        adapter = new ItemListAdapter(getActivity(), items);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setItemListener(itemClickListener);
    }

    /**
     * Goes straight to the adapter, so it works only after onCreateView has run. The int is passed
     * to the adapter as the row's title.
     */
    public void addItem(int title, String text) {
        adapter.insertItem(title, text);
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * These also need the view. The title is set directly on it and is not stored for a later
     * view.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisible(boolean isShow) {
        titleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_view, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        adapter.clearItems();
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("ListViewDialog", "onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.log("ListViewDialog", "onDismiss");
        super.onDismiss(dialog);
    }

    /**
     * If no items were added between view creation and this point, the listener's onEmpty is
     * called. This repeats on every resume while the list stays empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adapter.getItemCount() == 0) {
            listener.onEmpty();
        }
    }
}
