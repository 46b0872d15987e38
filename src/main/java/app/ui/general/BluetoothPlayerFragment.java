/*
 * Shows the Bluetooth audio playback screen: artist, album and title, elapsed and total time, and
 * a play/pause state with a spinning disc. Button clicks become command packets sent through the
 * shared DataDecoder, and the screen itself changes only when outside code calls updateBtStatus or
 * onPlaybackMessage. Both of those read values already stored in the shared SystemState.
 * onCreateView must have run first, because these methods use the bound views and the disc
 * animator that bindViews creates.
 */
package app.ui.general;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.DataDecoder;
import app.bt.command.IndexTable;
import app.bt.command.PacketBuilder;
import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;

public class BluetoothPlayerFragment extends Fragment {
    private String LOG_TAG = this.getClass().getSimpleName();

    private ImageView discImage;
    private ImageView needleImage;
    private TextView artistText;
    private TextView songText;
    private TextView albumText;
    private TextView currTimeText;
    private TextView allTimeText;
    private SeekBar progressBar;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton playButton;
    private ImageButton soundButton;

    /**
     * Written only by updateBtStatus; refreshTrackInfo reuses it to redraw the play icon.
     */
    private boolean audioPlaying = false;
    /**
     * Created in bindViews; updatePlayIcon dereferences it, so bindViews must run before any
     * status or track update.
     */
    private ObjectAnimator discRotator;


    public BluetoothPlayerFragment() {
    }

    /**
     * Shared singletons: deviceLink sends packets to the device, and deviceState holds the values
     * last decoded from it, which this screen only reads.
     */
    DataDecoder deviceLink = DataDecoder.getInstance();
    SystemState deviceState = SystemState.getInstance();


    /**
     * Example: 125 gives m=2, s=5, so "02:05". Minutes are not capped at 59, so 3725 gives
     * "62:05".
     */
    private String formatTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format("%02d", m) + ":" + String.format("%02d", s);
    }

    /**
     * The pause drawable is shown while playing, because the button then offers pause.
     */
    private void updatePlayIcon(boolean bIsPlaying) {
        if (bIsPlaying == true) {
            playButton.setImageResource(R.drawable.player_puase);
        } else {
            playButton.setImageResource(R.drawable.player_play);
        }
        // The disc turns while playing; a paused turn resumes from its angle.
        if (!bIsPlaying) {
            discRotator.pause();
        } else if (discRotator.isStarted()) {
            // Resume continues from the paused position instead of restarting the cycle from its
            // starting angle.
            discRotator.resume();
        } else {
            discRotator.start();
        }
    }

    private void refreshTrackInfo() {
        SystemState.ServiceInfo songInfo = deviceState.getServiceInfo();
        artistText.setText(songInfo.getArtist());
        albumText.setText(songInfo.getAlbum());
        songText.setText(songInfo.getTitle());
        // audioPlaying is set only in updateBtStatus, so the icon follows the last status value
        // 1 or 2 received.
        updatePlayIcon(audioPlaying);
    }

    /**
     * The current-time text and the progress value read getCurrentTime, while the total-time text
     * and the maximum read getTotalTime.
     */
    private void updateProgress(SystemState.ServiceInfo songInfo) {
        // Times are whole seconds; the text goes through formatTime and the seek bar uses the raw
        // value.
        currTimeText.setText(formatTime(songInfo.getCurrentTime()));
        allTimeText.setText(formatTime(songInfo.getTotalTime()));
        // The maximum is set before the progress because SeekBar clamps progress to the current
        // maximum. With an old max of 100, a new total of 200 and a current time of 150, setting
        // progress first would store 100.
        progressBar.setMax(songInfo.getTotalTime());
        progressBar.setProgress(songInfo.getCurrentTime());
    }

    private TitleBarCallback soundListener;
    View rootView;
    /**
     * Last angle drawn by the disc animator. It is a fragment field, so it outlives the view and
     * lets a rebuilt rotator continue from the same angle.
     */
    private float discAngle = 0;
    private TextView btStatusText;

    /**
     * Prev, next and play only send a command with a null value. None of them changes audioPlaying
     * or the icon, which wait for the next updateBtStatus call.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_prev:
                        sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_BT_PREV_FILE, null));
                        break;
                    case R.id.btn_next:
                        sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_BT_NEXT_FILE, null));
                        break;
                    case R.id.btn_play:
                        sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_BT_PLAY_PAUSE, null));
                        break;
                    case R.id.btn_sound:
                        // soundListener is cleared in onDestroyView, so this dereference requires
                        // setSoundListener to have been called and onDestroyView not yet run.
                        soundListener.onAction();
                        break;
                }
            }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_bt, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        soundListener = null;
        super.onDestroyView();
    }

    public void bindViews(View root) {
        getActivity();
        this.discImage = root.findViewById(R.id.iv_disk);
        this.needleImage = root.findViewById(R.id.iv_needle);
        // Pivot at the top-left corner, so any rotation of the needle swings it about that corner.
        needleImage.setPivotX(0.0f);
        needleImage.setPivotY(0.0f);
        this.artistText = root.findViewById(R.id.tv_artist);
        this.songText = root.findViewById(R.id.tv_song);
        this.albumText = root.findViewById(R.id.tv_album);
        this.currTimeText = root.findViewById(R.id.tv_curr_time);
        this.allTimeText = root.findViewById(R.id.tv_all_time);
        this.progressBar = root.findViewById(R.id.sb_time);
        // Disabled so the seek bar only displays progress and cannot be dragged.
        progressBar.setEnabled(false);

        prevButton = root.findViewById(R.id.btn_prev);
        nextButton = root.findViewById(R.id.btn_next);
        playButton = root.findViewById(R.id.btn_play);
        soundButton = root.findViewById(R.id.btn_sound);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        soundButton.setOnClickListener(clickListener);
        btStatusText = root.findViewById(R.id.tv_bt_status);

        // Animates from discAngle-360 to discAngle, so each cycle is one full turn that ends where
        // it began. For example, discAngle 90 gives -270 to 90.
        discRotator = ObjectAnimator.ofFloat(this.discImage, "Rotation", discAngle - 360.0f, discAngle);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        discRotator.setInterpolator(linearInterpolator);
        // With a linear interpolator and infinite repeats, this is a steady 20000 ms per turn.
        discRotator.setDuration(20000);
        discRotator.setRepeatCount(ValueAnimator.INFINITE);
        discRotator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Records the angle on every frame so a later bindViews can build the rotator from
                // it.
                discAngle = (float) animator.getAnimatedValue();
            }
        });
    }

    public void setSoundListener(TitleBarCallback soundListener) {
        this.soundListener = soundListener;
    }

    /**
     * Status 0 disables the controls but leaves audioPlaying and the play icon unchanged. Status
     * 1 means connected and not playing, and 2 means playing. Any other value changes nothing.
     */
    public void updateBtStatus() {
        // Each branch reads btAudioStatus again from the singleton instead of using a local copy.
        if (SystemState.getInstance().btAudioStatus == 0) {
            playButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            btStatusText.setText(getResources().getString(R.string.bt_audio_disconnected));
        } else if (SystemState.getInstance().btAudioStatus == 1) {
            audioPlaying = false;
            playButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            updatePlayIcon(audioPlaying);
            btStatusText.setText(getResources().getString(R.string.bt_audio_connected));
        } else if (SystemState.getInstance().btAudioStatus == 2) {
            audioPlaying = true;
            playButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            updatePlayIcon(audioPlaying);
            btStatusText.setText(getResources().getString(R.string.bt_audio_connected));
        }
    }

    /**
     * Handles only IDs inside two inclusive code ranges, compared by getCode; any other ID is
     * ignored.
     */
    public void onPlaybackMessage(IndexTable.MsgType msgType, IndexTable.MsgId msgId) {
        int id = msgId.getCode();
        if ((id >= IndexTable.MsgId.MSG_MUSIC_0.getCode() && id <= IndexTable.MsgId.MSG_MUSIC_ID3_ALBUM.getCode())
                || (id >= IndexTable.MsgId.MSG_MUSIC_ID3_FILE_NAME_JL.getCode() && id <= IndexTable.MsgId.MSG_MUSIC_ID3_ALBUM_JL.getCode())) {
            SystemState.ServiceInfo info = deviceState.getServiceInfo();
            // Current and total time messages redraw only the time texts and seek bar. Every other
            // ID inside the ranges redraws the artist, album and title texts and the play icon.
            switch (msgId) {
                case MSG_MUSIC_CURR_TIME:
                case MSG_MUSIC_TOTAL_TIME:
                    updateProgress(info);
                    break;
                default:
                    refreshTrackInfo();
                    break;
            }
        }
    }

    /**
     * Passes the payload to the shared DataDecoder unchanged.
     */
    public void sendMessage(byte[] payload) {
        deviceLink.sendPacket(payload);
    }
}
