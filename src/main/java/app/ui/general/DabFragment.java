/*
 * Shows the DAB radio screen. Four buttons and a grid of 41 channel cells each send a command
 * packet through the shared DataDecoder, and refreshStatus redraws the labels, signal icon, band
 * text, scan dialog and grid highlight from the shared SystemState track info. Views are bound in
 * onCreateView, so refreshStatus and the click handlers need it to have run first. The grid is
 * built from two parallel arrays. updateStatus finds the grid cell for the reported frequency by
 * matching its formatted text against the frequency array. A scan dialog that the user cannot
 * cancel opens on the first nonzero progress value and closes at 100 or on destroy.
 */
package app.ui.general;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;
import app.model.StringPair;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.view.ScrollTextView;

import java.util.ArrayList;

public class DabFragment extends Fragment {

    private Button btnBand;
    private Button btnScan;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ScrollTextView tvPty;
    private ScrollTextView tvName;
    private ScrollTextView tvDls;
    private ScrollTextView tvEnsName;
    private ScrollTextView tvChannel;
    private TextView tvBand;
    private ImageView ivSnr;
    private GridView gvChannel;
    /**
     * Channel list shared with ChannelAdapter; each entry pairs a label with its frequency text
     * plus the MHz suffix.
     */
    private ArrayList <StringPair> channels;
    private ChannelAdapter channelAdapter;
    /**
     * Created lazily by createScanDialog on the first scan progress update, then kept and reused.
     */
    private AlertDialog processDialog;
    /**
     * Shared singletons: deviceConnection sends outgoing packets, and playerState holds the device
     * state that refreshStatus reads.
     */
    DataDecoder deviceConnection = DataDecoder.getInstance();
    SystemState playerState = SystemState.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dab, container, false);
        bindViews(rootView);
		return rootView;
	}

    private void bindViews(View rootView) {
        btnBand = (Button) rootView.findViewById(R.id.btn_band);
        btnBand.setOnClickListener(buttonListener);
        btnScan = (Button) rootView.findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(buttonListener);
        btnPrev = (ImageButton) rootView.findViewById(R.id.ib_radio_prev);
        btnPrev.setOnClickListener(buttonListener);
        btnNext = (ImageButton) rootView.findViewById(R.id.ib_radio_next);
        btnNext.setOnClickListener(buttonListener);

        tvPty = (ScrollTextView) rootView.findViewById(R.id.stv_pty);
        tvName = (ScrollTextView) rootView.findViewById(R.id.stv_name);
        tvDls = (ScrollTextView) rootView.findViewById(R.id.stv_dls);
        tvEnsName = (ScrollTextView) rootView.findViewById(R.id.stv_ens_name);
        tvChannel = (ScrollTextView) rootView.findViewById(R.id.stv_channel);
        tvBand = (TextView) rootView.findViewById(R.id.tv_band_index);
        ivSnr = (ImageView) rootView.findViewById(R.id.iv_dab_snr);
        gvChannel = (GridView) rootView.findViewById(R.id.gv_dab_channel);

        // Builds one grid entry per label by index, so dabFrequencies needs at least as many
        // entries as dabLabels; both hold 41. Entry 0 becomes the pair (5A, 174.928MHz).
        channels=  new ArrayList<StringPair>();
        for (int i =0; i< dabLabels.length; i++){
            channels.add(new StringPair(dabLabels[i], dabFrequencies[i]+"MHz"));
        }
        channelAdapter = new ChannelAdapter(channels);
        gvChannel.setAdapter(channelAdapter);
        gvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is sent as the selection value, so it is the index into
                // dabLabels; reordering either array changes which channel a tap selects.
                sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_DAB_SEL_ID, position));
            }
        });
        // Three columns for 41 cells gives 14 rows, the last one holding two cells.
        gvChannel.setNumColumns(3);

    }
    /**
     * Channel labels, paired by index with dabFrequencies; each N channel sits at the end of its
     * block, so the arrays are not in ascending frequency order.
     */
    private String[] dabLabels = new String[]{
            "5A", "5B", "5C", "5D", "6A", "6B", "6C", "6D",
            "7A", "7B", "7C", "7D", "8A", "8B", "8C", "8D",
            "9A", "9B", "9C", "9D", "10A", "10B", "10C", "10D", "10N",
            "11A", "11B", "11C", "11D", "11N",
            "12A", "12B", "12C", "12D", "12N",
            "13A", "13B", "13C", "13D", "13E", "13F"
    };

    /**
     * Frequency text in MHz with exactly three decimals, such as 174.928, in the same form
     * updateStatus builds; the highlight lookup compares these strings exactly, so changing their
     * format breaks the match.
     */
    private String[] dabFrequencies = new String[]{
            "174.928", "176.640", "178.352", "180.064", "181.936", "183.648", "185.360", "187.072",
            "188.928", "190.640", "192.352", "194.064", "195.936", "197.648", "199.360", "201.072",
            "202.928", "204.640", "206.352", "208.064", "209.936", "211.648", "213.360", "215.072", "210.096",
            "216.928", "218.640", "220.352", "222.064", "217.088",
            "223.936", "225.648", "227.360", "229.072", "224.096",
            "230.784", "232.496", "234.208", "235.776", "237.488", "239.200"
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // MSG_DEFAULT marks a view that is none of the four buttons, and such clicks send
            // nothing.
            IndexTable.MsgId command = IndexTable.MsgId.MSG_DEFAULT;
            if (v == btnBand)
                command = IndexTable.MsgId.MSG_DAB_BAND;
            else if (v == btnScan)
                command = IndexTable.MsgId.MSG_DAB_SCAN;
            else if (v == btnPrev)
                command = IndexTable.MsgId.MSG_DAB_BACK;
            else if (v == btnNext)
                command = IndexTable.MsgId.MSG_DAB_NEXT;
            if (command != IndexTable.MsgId.MSG_DEFAULT)
                sendMessage(PacketBuilder.buildCommandWithValue(command, null));
        }
    };

    /**
     * Maps an SNR level to one of four icons: 11 and above is powerful, 8 to 10 middle, 4 to 7
     * weak, and anything lower, including 0, none; for example 9 picks the middle icon. Needs the
     * fragment attached, since it reads resources through getActivity.
     */
    private Drawable getSnrDrawable(int level) {
        int res = level >= 11 ? R.drawable.dab_snr_powerful
                : level >= 8 ? R.drawable.dab_snr_middle
                : level >= 4 ? R.drawable.dab_snr_weak : R.drawable.dab_snr_none;
        return getActivity().getResources().getDrawable(res);
    }

    private void createScanDialog() {
        // The dialog is built once and reused; it cannot be cancelled by the user and is closed
        // only by scan progress or onDestroy.
        if (processDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_dab_scan_process, null);
            // The views holder gets the dialog's progress bar and text here, and updateStatus
            // writes to them later; this is the only place views is filled.
            if (views == null)
                views = new ScanViews();
            views.progressBar = (ProgressBar) view.findViewById(R.id.hpb_process);
            views.progressText = (TextView) view.findViewById(R.id.tv_process);
            builder.setView(view);
            builder.setCancelable(false);
            processDialog = builder.create();
        }
    }

    /**
     * Redraws every DAB view from one TrackInfo snapshot; reached through refreshStatus and needs
     * the views bound in onCreateView.
     */
    private void updateStatus(SystemState state) {
            SystemState.TrackInfo info = state.getTrackInfo();
            // Text fields are blanked when not playing or when getSnr is zero, so stale
            // labels from a previous station are not shown.
            if (!info.isPlaying() || info.getSnr() == 0){
                tvPty.setText("");
                tvName.setText("");
                tvDls.setText("");
                tvEnsName.setText("");
            } else {
                tvPty.setText(info.getGenre());
                tvName.setText(info.getProgramName());
                tvDls.setText(info.getStationName());
                tvEnsName.setText(info.getStationText());
            }

            // getFrequency is split at 1000 into two three-digit parts, so 174928 becomes 174.928,
            // the same form as the dabFrequencies entries that the loop below matches against.
            String channelText = String.format("%03d",
                    info.getFrequency() / 1000)
                    + "." + String.format("%03d", info.getFrequency() % 1000);
            tvChannel.setText(channelText+ " MHz");
            // The index text is only refreshed while getSignal does not exceed getChannelCount.
            if (info.getSignal() <= info.getChannelCount()) {
                tvBand.setText(info.getCurrentChannel() + "/" + info.getChannelCount());
            }
            // The band is shown one-based, so getBand 0 shows DAB1.
            btnBand.setText("DAB"+ String.valueOf(info.getBand() + 1));

            ivSnr.setImageDrawable(getSnrDrawable(info.getSnr()));

            // display process dialog
            if (info.getTrackNumber() > 0){
                // Scan progress arrives through getTrackNumber as a percentage; any value above
                // zero opens the dialog, creating it and its views holder on first use.
                if (processDialog == null){
                    createScanDialog();
                }
                if (!processDialog.isShowing())
                    processDialog.show();
                // For example 40 shows the text 40% with the bar at 40 of 100.
                views.progressText.setText(info.getTrackNumber() + "%");
                views.progressBar.setMax(100);
                views.progressBar.setProgress(info.getTrackNumber());
                // At 100 the shared value is reset to 0 before dismissing, so the next update
                // takes the else branch instead of reopening the dialog.
                if (info.getTrackNumber() == 100){
                    info.setTrackNumber(0);
                    processDialog.dismiss();
                }
            } else {
                // With no scan in progress an open dialog is closed; a dialog never created is
                // left alone.
                if (processDialog != null && processDialog.isShowing())
                    processDialog.dismiss();
            }

        // Highlights the cell whose frequency text equals channelText, but only while playing with
        // nonzero SNR. Each entry before a match, or every entry when none matches, sets the index
        // to 255, which is past the 41 cells, so nothing is highlighted. A match overwrites it and
        // stops the loop.
        for (int i = 0; i < dabFrequencies.length; i++){
            if (dabFrequencies[i].equals(channelText) && info.isPlaying() && info.getSnr() > 0){
                channelAdapter.setSelectedIndex(i);
                break;
            }
            channelAdapter.setSelectedIndex(255);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An open dialog would otherwise stay on screen after the fragment is gone.
        if (processDialog != null && processDialog.isShowing())
            processDialog.dismiss();
    }

    /**
     * Public entry for callers to redraw the screen from the shared playerState; needs the views
     * from onCreateView.
     */
    public void refreshStatus() {

        updateStatus(playerState);
    }

    /**
     * Holds the scan dialog's progress bar and percentage text, filled by createScanDialog.
     */
    static class ScanViews{
        ProgressBar progressBar;
        TextView progressText;
    }

    /**
     * Per-cell holder stored as the cell view's tag, so recycled cells skip findViewById.
     */
    static class ChannelViewHolder{
        TextView freqText;
        TextView channelText;
    }

    private ScanViews views;


    /**
     * Grid adapter over the channel list that highlights the single cell at selectedIndex.
     */
    private class ChannelAdapter extends BaseAdapter{

        ArrayList <StringPair> channels;
        /**
         * Starts at 0, so the first cell is highlighted until updateStatus sets a value; 255 or
         * any other out-of-range index highlights none.
         */
        int selectedIndex;
        Drawable highlight;

        public ChannelAdapter(ArrayList<StringPair> channels) {
            this.channels = channels;
            // Loaded once, so every getView call reuses the same drawable.
            highlight = getResources().getDrawable(R.drawable.dab_channel_highlight_bg);
        }

        public void setSelectedIndex(int selected){
            selectedIndex = selected;
            // notifyDataSetChanged makes the grid redraw its cells so the highlight moves.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return channels.size();
        }
        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click handler uses the position, not the id.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell height of 60 dp in pixels, for example 120 px on a display with density 2.
            int layoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getActivity().getResources().getDisplayMetrics ());
            ChannelViewHolder viewHolder;

            // A new cell is inflated only when no recycled view is offered; otherwise the holder
            // saved in its tag is reused.
            if(convertView == null){
                viewHolder = new ChannelViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_grid_dab_channel, null);
                viewHolder.freqText = (TextView) convertView.findViewById(R.id.tv_freq);
                viewHolder.channelText = (TextView) convertView.findViewById(R.id.tv_channel);
                convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, layoutHeight));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChannelViewHolder) convertView.getTag();
            }

            // The background is set on every call, since a recycled view may still carry the
            // highlight from another position.
            if (position == selectedIndex && highlight != null)
                convertView.setBackground(highlight);
            else
                convertView.setBackground(null);
            // getSecond is the frequency text with MHz and getFirst is the channel label, as
            // paired in bindViews.
            viewHolder.freqText.setText(channels.get(position).getSecond());
            viewHolder.channelText.setText(channels.get(position).getFirst());
            return convertView;
        }
    }

    /**
     * Forwards an already built packet to the shared DataDecoder.
     */
    public void sendMessage(byte[] packet) {
        deviceConnection.sendPacket(packet);
    }

}
