package com.welritro.cms.front.and;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;

import com.sa.store.R;
import com.welritro.aptifun.videoplayer.VideoPlayerFragment;
import com.welritro.cms.front.and.core.VCmsSDK;

/**
 * Hosts the player for one item; the intent's extras (see VCmsSDK.vItemClicked) are the
 * fragment's arguments.
 */
public class ActMediaItem extends ActionBarActivity {
	public boolean isportrait = true;
	private VideoPlayerFragment mPlayerFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_media_item);
		isportrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		mPlayerFragment = new VideoPlayerFragment();
		mPlayerFragment.setArguments(getIntent().getExtras());
		getFragmentManager().beginTransaction().add(R.id.media_container, mPlayerFragment).commit();
		// Local media is played through the fragment's stream server.
		String url = getIntent().getStringExtra("VIDEO_URL");
		if (url != null && !url.equals("") && !url.equalsIgnoreCase("na") && !url.startsWith("http")) {
			mPlayerFragment.startServer();
		}
	}

	public void setportarit() {
		isportrait = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setland() {
		isportrait = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** Back to portrait once a trial has ended. */
	public void setportaritTrial() {
		setportarit();
	}

	/** Keeps the screen on while the item plays. */
	public void setTimeout() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The trial has run out: stops playback, records the trial as used, so the item opens
	 * expired from now on, and says so on the screen.
	 */
	public void destroyAndInvlidateLicense() {
		VCmsSDK.invalidateTrialLicense(this, getIntent().getStringExtra("VIDEO_SID"));
		mPlayerFragment.showOverlayText(true, "Your free trial has ended.");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
