/*
 * A RecyclerView adapter that shows each ListItem as a button row with optional subtext, and
 * reports button taps by position to an ItemClickListener. It keeps the list passed to its
 * constructor; insertItem and clearItems change that list and redraw every row with
 * notifyDataSetChanged.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.db.deaf_bonce_application.R;

import app.log.Logger;

import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {

    private ArrayList<ListItem> items;
    private ItemClickListener itemListener;
    private Context context;
    /**
     * -1 matches no position, so no row is shown as selected while it keeps that value.
     */
    private int selectedPosition = -1;

    public ItemListAdapter(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_listview, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
      Logger.log("ListViewAdapter", "onBindViewHolder: " + position + " selectedPosition: " + selectedPosition);
        final ListItem item = items.get(position);
        holder.button.setText(item.getText());
        holder.button.setEnabled(item.isEnabled());
        ImageView divider = holder.divider;
        // The first row hides its divider, so dividers appear only between rows.
        if (position == 0) {
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // The label is hidden with GONE, so a row without subtext takes no space for it.
        if (item.isSubtextVisible()) {
            holder.label.setText(item.getSubtext());
            holder.label.setVisibility(View.VISIBLE);
        } else {
            holder.label.setVisibility(View.GONE);
        }
        // selectedPosition을 이용하여 현재 아이템이 선택된건지 처리합니다.
        boolean isSelected = selectedPosition == position;
        holder.itemView.setSelected(isSelected);
        // The click listener is attached only when the row is bound. Rows bound before
        // setItemListener get a listener only when they are bound again.
        if (itemListener != null) {
          holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed at bind time. After insertItem, notifyDataSetChanged
                    // rebinds the rows, which keeps the positions current.
                    itemListener.onItemClick(position);
                }
            });
        }
    }


    /* 버튼 클릭 이벤트 설정시 필요한 메소드 */
    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /* 버튼 클릭을 전달하기 위한 인터페이스 */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /* 아이템에 데이터를 추가합니다. */
    public void insertItem(int position, String name) {
        ListItem item = new ListItem();
        item.setEnabled(true);
        item.setSubtextVisible(false);
        item.setText(name);
        // Follows ArrayList.add: a position from 0 to size is accepted, and rows from that
        // position on move down by one.
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * Looks up the button, label and divider once per row view so binding does not search the
     * layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private Button button;
        private TextView label;
        private ImageView divider;
        public ItemViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.btn_item);
            label = itemView.findViewById(R.id.tv_item_label);
            divider = itemView.findViewById(R.id.iv_line);
        }
    }
}
