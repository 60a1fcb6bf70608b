/*
 * onCreate sets up the gallery and starts a LoadTask for the launch intent; onNewIntent starts
 * another for each intent delivered later. Each task reads the gallery items and the user's status
 * off the main thread, then on the main thread fills the gallery and picks the next screen. The
 * gallery is paused and resumed with the activity.
 */
package com.welritro.cms.front.and;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.sa.store.R;
import com.welritro.cms.front.and.core.VCMSUser;
import com.welritro.cms.front.and.core.VCmsConstants;
import com.welritro.cms.front.and.core.VCmsSDK;
import com.welritro.cms.front.and.ui.ActiWidGalleryItem;
import com.welritro.cms.front.controls.ActivityLifecycleHandler;
import com.welritro.cms.front.controls.AptiGallery;

import java.util.ArrayList;

/**
 * The launcher: shows the featured gallery. A launch with action "openplayer" (a tapped
 * notification) opens the item named by its CONTENT_WIDGET extra; otherwise a user without an
 * active subscription is sent to the subscription page.
 */
public class ActmtnSplash extends ActionBarActivity {
	/** The subscription-status URL, from the content server's user answer. */
	public static String appsflyerurl = "";
	/**
	 * A singleton built on the application context, shared with the rest of the app.
	 */
	private VCmsSDK msdk = null;
	private AptiGallery gallery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		msdk = VCmsSDK.getInstance(getApplicationContext());
		new ActivityLifecycleHandler(this);
		gallery = (AptiGallery) findViewById(R.id.gallery);
		gallery.vInit(this);
		new LoadTask(getIntent()).execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		new LoadTask(intent).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gallery.pauseGallery();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gallery.resumeGallery();
	}

	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		private final Intent intent;
		private ArrayList<ActiWidGalleryItem> items;

		LoadTask(Intent intent) {
			this.intent = intent;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			items = msdk.getGalleryItems();
			// False also when the server cannot be read, so a failed read opens the subscription
			// page.
			return msdk.getUserStatus(ActmtnSplash.this);
		}

		@Override
		protected void onPostExecute(Boolean subscribed) {
			gallery.vUpdateData(items);
			// The openplayer branch skips the subscription check; an id that matches no item opens
			// nothing.
			if (intent != null && "openplayer".equals(intent.getAction())) {
				String id = intent.getStringExtra(VCmsConstants.EXTRA_CONTENT_WIDGET_ID);
				for (ActiWidGalleryItem item : items) {
					// items is never null: an unreadable server gives an empty list.
					if (item.sID.equals(id)) {
						VCmsSDK.vItemClicked(item, ActmtnSplash.this);
						break;
					}
				}
			} else if (!subscribed) {
				Intent i = new Intent(ActmtnSplash.this, ActWebview.class);
				// The page gets the subscription URL and text that getUserStatus stored.
				i.putExtra(ActWebview.EXTRA_CONTENT_URL, VCMSUser.sSubscriptionUrl);
				i.putExtra(ActWebview.EXTRA_CONTENT_TITLE, VCmsSDK.sSubscriptionText);
				i.putExtra("SRC_TYPE", "SUBSCRIBE");
				startActivityForResult(i, 100);
			}
		}
	}
}
