package com.welritro.aptifun.videoplayer;

import android.media.MediaPlayer;

/**
 * Holds the shared audio player, which the video player stops before it starts.
 */
public class KMPlayerservice {
	private static KMPlayerservice sInstance;
	private MediaPlayer mAudioPlayer = null;

	public static synchronized KMPlayerservice getInstance() {
		if (sInstance == null) {
			sInstance = new KMPlayerservice();
		}
		return sInstance;
	}

	public void destroyPlayer() {
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
	}
}
