/*
 * Shows the USB music player. Taps and long presses send command packets through the shared
 * DataDecoder, and incoming music messages redraw the track labels, play and repeat icons,
 * progress bar and a spinning disc from the shared SystemState service info. onMessageReceived
 * sends time messages to the progress views and other music messages to a full track refresh,
 * while resetView does both. Views are bound in onCreateView, so these entry points need it to
 * have run first. The repeat button flips the mode stored in SystemState before sending it.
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

public class UsbFragment extends Fragment {
	
	View rootView;
	private ImageView ivDisk;
	private ImageView ivNeedle;
	private TextView tvArtist;
	private TextView tvSong;
	private TextView tvAlbum;
	private TextView tvCurrTime;
	private TextView tvAllTime;
	private SeekBar sbTime;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnRepeat;
	private ImageButton btnPlay;
	private ImageButton btnSound;
    private ObjectAnimator diskAnimator;
    /**
     * Last rotation of the disc, kept across view recreation so a rebuilt animator continues from
     * where the old one stopped.
     */
    private float diskAngle;
    /**
     * Receives sound-button taps; set through setSoundController and cleared in onDestroyView.
     */
    private EfxListener soundController;
    DataDecoder deviceConnection = DataDecoder.getInstance();
    SystemState playerState = SystemState.getInstance();

    public UsbFragment() {
        this.getClass().getSimpleName();
        diskAngle = 0;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_usb, container, false);
		bindViews(rootView);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		soundController = null;
		super.onDestroyView();
	}
	
	public void setSoundController(EfxListener controller) {
		this.soundController = controller;
	}
	
	public void bindViews (View rootView) {
		getActivity();
		
		ivDisk = (ImageView) rootView.findViewById(R.id.iv_disk);
		ivNeedle = (ImageView) rootView.findViewById(R.id.iv_needle);
		// The needle's pivot for rotation and scaling is its top-left corner.
		ivNeedle.setPivotX(0);
		ivNeedle.setPivotY(0);
		
		tvArtist = (TextView) rootView.findViewById(R.id.tv_artist);
		tvSong = (TextView) rootView.findViewById(R.id.tv_song);
		tvAlbum = (TextView) rootView.findViewById(R.id.tv_album);
		tvCurrTime = (TextView) rootView.findViewById(R.id.tv_curr_time);
		tvAllTime = (TextView) rootView.findViewById(R.id.tv_all_time);
		sbTime = (SeekBar) rootView.findViewById(R.id.sb_time);
		// Disabled, so the bar only shows progress and cannot be dragged to seek.
		sbTime.setEnabled(false);
		
		btnPrev = (ImageButton) rootView.findViewById(R.id.btn_prev);
		btnNext = (ImageButton) rootView.findViewById(R.id.btn_next);
		btnPlay = (ImageButton) rootView.findViewById(R.id.btn_play);
		btnRepeat = (ImageButton) rootView.findViewById(R.id.btn_repeat);
		btnSound = (ImageButton) rootView.findViewById(R.id.btn_sound);
		
		// Prev and next handle both taps and long presses; the other buttons handle only taps.
		btnPrev.setOnClickListener(clickListener);
		btnPrev.setOnLongClickListener(longClickListener);
		btnNext.setOnClickListener(clickListener);
		btnNext.setOnLongClickListener(longClickListener);
		btnPlay.setOnClickListener(clickListener);
		btnRepeat.setOnClickListener(clickListener);
		btnSound.setOnClickListener(clickListener);

		// Turns once every 20 seconds and ends at the saved angle. On first bind diskAngle is 0,
		// so the range is -360 to 0. If -90 was saved, the range is -450 to -90, which starts at
		// the same visible position the disc stopped at.
		diskAnimator = ObjectAnimator.ofFloat(ivDisk, "Rotation", diskAngle - 360.0f, diskAngle);
		LinearInterpolator lin = new LinearInterpolator();
		diskAnimator.setInterpolator(lin);
		diskAnimator.setDuration(20000);
		diskAnimator.setRepeatCount(ValueAnimator.INFINITE);
		diskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Stores each frame's angle so the next bindViews can start from it.
				diskAngle = (float) valueAnimator.getAnimatedValue();
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_prev:
					sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_MUSIC_PREV_FILE, null));
					break;
				case R.id.btn_next:
					sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_MUSIC_NEXT_FILE, null));
					break;
				case R.id.btn_play:
					sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_MUSIC_PP, null));
					break;
				case R.id.btn_repeat:
					// Flips the shared mode between 0 and 1, sends the new value, then redraws the
					// icon from it.
					SystemState.getInstance().repeatMode = SystemState.getInstance().repeatMode == 0 ? 1 : 0;
					sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_MUSIC_RPT,
							SystemState.getInstance().repeatMode));
					updateRepeatButton();
					break;
				case R.id.btn_sound:
					// Requires setSoundController to have been called with a non-null controller;
					// onDestroyView clears it.
					soundController.onAction();
					break;
				default:
					break;
			}
		}
	};

	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.btn_prev:
					sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_MUSIC_SUB_DIR, null));
					break;
				case R.id.btn_next:
					sendMessage(PacketBuilder.buildCommandWithValue(IndexTable.MsgId.MSG_MUSIC_ADD_DIR, null));
					break;
			}
			// Returning true consumes the long press, so no tap command follows; views other than
			// prev and next do nothing but still consume it.
			return true;
		}
	};

    /**
     * Converts seconds to mm:ss with zero padding, for example 125 gives 02:05; minutes are not
     * folded into hours, so 3725 gives 62:05.
     */
    private String formatTime(int sec) {
		int m = sec / 60;
		int s = sec % 60;
		return String.format("%02d", m) + ":" + String.format("%02d", s);
    }

    private void updatePlayButton() {
    	// Shows the pause icon while playing and the play icon otherwise. isStarted stays true
    	// while the animator is paused, so after the first start, play resumes the turn rather
    	// than restarting it.
    	if (playerState.getServiceInfo().isPlaying())
    	    btnPlay.setImageResource(R.drawable.player_puase);
    	else
    		btnPlay.setImageResource(R.drawable.player_play);
    	// The disc turns while playing; a paused turn resumes from its angle.
    	if (!playerState.getServiceInfo().isPlaying())
    		diskAnimator.pause();
    	else if (diskAnimator.isStarted())
    		diskAnimator.resume();
    	else
    		diskAnimator.start();
    }

    /**
     * Redraws the artist, album and file name, then the play and repeat icons, all from the
     * current service info.
     */
    private void updateTrackInfo() {
        SystemState.ServiceInfo info = playerState.getServiceInfo();
        tvArtist.setText(info.getArtist());
        tvAlbum.setText(info.getAlbum());
        tvSong.setText(info.getFileName());
        updatePlayButton();
        updateRepeatButton();
    }

    private void updateProgress(SystemState.ServiceInfo info) {
		
		// The current-time label and seek position come from getCurrentTime, while the total label
		// and maximum come from getTotalTime.
		tvCurrTime.setText(formatTime(info.getCurrentTime()));
		tvAllTime.setText(formatTime(info.getTotalTime()));
		// The seek bar's max is the total time, so progress maps seconds directly; for example 90
		// of 180 fills half.
		sbTime.setMax(info.getTotalTime());
		sbTime.setProgress(info.getCurrentTime());
    }

    private void updateRepeatButton() {
	
		// 0 shows the repeat-all icon, and any other value shows the repeat-one icon.
		if (SystemState.getInstance().repeatMode == 0)
			btnRepeat.setImageResource(R.drawable.player_repeat_all);
		else
			btnRepeat.setImageResource(R.drawable.player_repeat_one);
    }

	public void onMessageReceived(IndexTable.MsgType type, IndexTable.MsgId id) {
		int subCmd = id.getCode();
		// Only codes inside the two inclusive ranges, MSG_MUSIC_0 to MSG_MUSIC_ID3_ALBUM and
		// MSG_MUSIC_ID3_FILE_NAME_JL to MSG_MUSIC_ID3_ALBUM_JL, are handled, and any other message
		// is ignored. This depends on the numeric codes of those enum values staying in those
		// blocks.
		if ((subCmd >= IndexTable.MsgId.MSG_MUSIC_0.getCode()
				&& subCmd <= IndexTable.MsgId.MSG_MUSIC_ID3_ALBUM.getCode())
				|| (subCmd >= IndexTable.MsgId.MSG_MUSIC_ID3_FILE_NAME_JL.getCode()
				&& subCmd <= IndexTable.MsgId.MSG_MUSIC_ID3_ALBUM_JL.getCode())) {
			SystemState.ServiceInfo info = playerState.getServiceInfo();
			switch (id){
				// Time messages update only the progress views; every other message in range
				// refreshes the full track info.
				case MSG_MUSIC_CURR_TIME:
				case MSG_MUSIC_TOTAL_TIME:
					updateProgress(info);
					break;
				default:
					updateTrackInfo();
					return;
			}
		}
	}

    public void sendMessage(byte[] packet) {
        deviceConnection.sendPacket(packet);
    }

	public void resetView() {
		// Redraws both the track info and the progress from the current state without waiting for
		// a message.
		updateTrackInfo();
		updateProgress(playerState.getServiceInfo());
	}
}
