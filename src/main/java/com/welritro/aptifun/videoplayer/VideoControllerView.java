/*
 * Controls become usable only after setMediaPlayer and setAnchorView: the latter inflates the
 * layout and wires the buttons, and show adds the view to the anchor at the bottom. Each show
 * restarts one progress tick and, unless given 0, a fade-out that calls hide. The tick refreshes
 * the seek bar and times and re-posts itself while the controls show or the player plays; it is
 * also where a trial is cut off, so a trial only ends while the tick runs. All posts go through
 * one main-thread handler, so the runnables touch views on the UI thread.
 */
package com.welritro.aptifun.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sa.store.R;

import java.util.Locale;

/**
 * The player's controls: play/pause, a seek bar with position and duration, and a full-screen
 * button. It also ends a trial: at trialDur of a trial video it pauses and calls destroyPlayer().
 */
public class VideoControllerView extends FrameLayout {
	private static final int DEFAULT_TIMEOUT = 3000;
	/**
	 * Seek bar range: progress is position over duration in thousandths.
	 */
	private static final int SEEK_MAX = 1000;

	public boolean isTrialVideo = false;
	/** Trial length in milliseconds; not above zero means no limit. */
	public int trialDur = -1;

	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private Button mFullscreenButton;
	private boolean mShowing = false;
	/**
	 * Set by setmediaInf; the seek cap is duration times mDownloadedSize over mTotalSize.
	 */
	private long mTotalSize = 0;
	private long mDownloadedSize = 0;
	private boolean mIsLocal = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface MediaPlayerControl {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		boolean isFullScreen();
		void toggleFullScreen();
		void destroyPlayer();
		void castScreen();
		void resume();
	}

	/**
	 * trialDurSeconds is the trial length in seconds; one that does not parse means no limit.
	 */
	public VideoControllerView(Context context, String mediaType, boolean isTrialVideo, String trialDurSeconds) {
		super(context);
		this.isTrialVideo = isTrialVideo;
		try {
			// Seconds to milliseconds: "30" gives 30000.
			trialDur = Integer.parseInt(trialDurSeconds) * 1000;
		} catch (Exception e) {
			trialDur = -1;
		}
	}

	/**
	 * Sizes of local media in bytes: seeking stops at the share that has been downloaded.
	 */
	public void setmediaInf(long total, long downloaded, boolean isLocal) {
		mTotalSize = total;
		mDownloadedSize = downloaded;
		mIsLocal = isLocal;
	}

	public void setMediaPlayer(MediaPlayerControl player, String mediaType) {
		mPlayer = player;
	}

	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		// Clears an earlier inflation so repeated calls leave one layout.
		removeAllViews();
		View root = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, false);
		addView(root);
		mPauseButton = (ImageButton) root.findViewById(R.id.pause);
		mProgress = (SeekBar) root.findViewById(R.id.mediacontroller_progress);
		mCurrentTime = (TextView) root.findViewById(R.id.time_current);
		mEndTime = (TextView) root.findViewById(R.id.time);
		mFullscreenButton = (Button) root.findViewById(R.id.fullscreen);
		mProgress.setMax(SEEK_MAX);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the player's own state, then redraws the icon and restarts the
				// fade-out.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				updatePausePlay();
				show(DEFAULT_TIMEOUT);
			}
		});
		mFullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayer.toggleFullScreen();
				updateFullScreen();
				show(DEFAULT_TIMEOUT);
			}
		});
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					// Long math: a two-hour duration of 7,200,000 ms times 1000 would overflow
					// int. Progress 500 of 600,000 ms gives 300,000; with 40 of 100 bytes
					// downloaded the cap below lowers it to 240,000.
					long position = (long) mPlayer.getDuration() * progress / SEEK_MAX;
					if (mIsLocal && mTotalSize > 0) {
						position = Math.min(position, (long) mPlayer.getDuration() * mDownloadedSize / mTotalSize);
					}
					mPlayer.seekTo((int) position);
					// Redraws at once instead of waiting for the next tick.
					setProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// 0 keeps the controls up while dragging; release restarts the timeout.
				show(0);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				show(DEFAULT_TIMEOUT);
			}
		});
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the controls; they hide after timeout ms, or stay when it is 0. */
	public void show(int timeout) {
		// mShowing keeps the view from being added to the anchor twice.
		if (!mShowing && mAnchor != null) {
			mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			mShowing = true;
		}
		updatePausePlay();
		updateFullScreen();
		// Removing before posting keeps a single tick chain, however often show is called.
		mHandler.removeCallbacks(mProgressTick);
		mHandler.post(mProgressTick);
		mHandler.removeCallbacks(mFadeOut);
		if (timeout != 0) {
			mHandler.postDelayed(mFadeOut, timeout);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void hide() {
		if (mShowing && mAnchor != null) {
			mAnchor.removeView(this);
		}
		mShowing = false;
		mHandler.removeCallbacks(mFadeOut);
	}

	public void updatePausePlay() {
		// Both checks let this run before setAnchorView or setMediaPlayer.
		if (mPauseButton != null && mPlayer != null) {
			mPauseButton.setImageResource(mPlayer.isPlaying()
					? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
	}

	public void updateFullScreen() {
		if (mFullscreenButton != null && mPlayer != null) {
			mFullscreenButton.setText(mPlayer.isFullScreen() ? "Exit full screen" : "Full screen");
		}
	}

	private int setProgress() {
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mProgress != null) {
			// Position 90,000 of 360,000 ms gives 250; zero duration gives 0.
			mProgress.setProgress(duration > 0 ? (int) ((long) SEEK_MAX * position / duration) : 0);
			mCurrentTime.setText(stringForTime(position));
			mEndTime.setText(stringForTime(duration));
		}
		return position;
	}

	/**
	 * 3,725,000 ms gives "1:02:05"; 65,000 ms gives "01:05"; hours appear only when at least one.
	 */
	static String stringForTime(int timeMs) {
		int seconds = timeMs / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/** Each second while shown or playing: the position, and the end of a trial. */
	private final Runnable mProgressTick = new Runnable() {
		@Override
		public void run() {
			// No player yet: the chain ends here until the next show.
			if (mPlayer == null) {
				return;
			}
			int position = setProgress();
			// Returns without re-posting, so ticks stop once the trial limit is reached.
			if (isTrialVideo && trialDur > 0 && position >= trialDur) {
				mPlayer.pause();
				mPlayer.destroyPlayer();
				return;
			}
			if (mShowing || mPlayer.isPlaying()) {
				// Waits to the next whole second of playback: at 2,300 ms it waits 700.
				mHandler.postDelayed(this, 1000 - (position % 1000));
			}
		}
	};
}
