package com.welritro.cms.front.and.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.welritro.cms.front.and.ActMediaItem;
import com.welritro.cms.front.and.ActmtnSplash;
import com.welritro.cms.front.and.ui.ActiWid;
import com.welritro.cms.front.and.ui.ActiWidDummy;
import com.welritro.cms.front.and.ui.ActiWidGalleryItem;
import com.welritro.cms.front.and.ui.LicenseType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's link to the content server (VCmsConstants.VCMS_URL_CONTENT): the user's status, the
 * featured items, and opening an item in the player with what its licence allows.
 */
public class VCmsSDK {
	private static final String PREFS_SEEK = "seek_status";
	private static final String PREFS_TRIAL = "trial_status";
	private static final String LICENCE_EXPIRED_MSG = "Your licence for this video has expired.";
	private static VCmsSDK sInstance;
	public static String sSubscriptionText = "";
	public static HashMap<String, LicenseType> mLicenseList = new HashMap<String, LicenseType>();
	/** The item opened last, whose ad slots the player follows. */
	public ActiWid mAdWid = new ActiWidDummy();

	/**
	 * Loads the install referrer that VEReferrerReceiver stored, and fixes the save path.
	 */
	private VCmsSDK(Context context) {
		SharedPreferences sf = context.getSharedPreferences("SF", 0);
		VCmsConstants.INSTALL_REFERRER = sf.getString("referrer", "");
		VCmsConstants.INSTALL_REFERRER_DATE = sf.getString("referrerdt", "");
		VCmsFileCache.savePath = VCmsFileCache.getSavePath(context);
	}

	public static synchronized VCmsSDK getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VCmsSDK(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Asks the content server for the user and fills VCMSUser, the subscription text, the licence
	 * types and the subscription-status URL. True when the user holds an active subscription;
	 * false otherwise or when the server cannot be read. Runs off the main thread.
	 */
	public boolean getUserStatus(Context context) {
		try {
			JSONObject user = new JSONObject(httpGet(VCmsConstants.VCMS_URL_CONTENT + "?action=user"));
			VCMSUser.mobileNumber = VCmsUtils.getJSONValue(user, "msisdn");
			VCMSUser.userLanguage = VCmsUtils.getJSONValue(user, "lang");
			VCMSUser.activeSubList = VCmsUtils.getJSONValue(user, "activesub");
			VCMSUser.sSubscriptionUrl = VCmsUtils.getJSONValue(user, "suburl");
			sSubscriptionText = VCmsUtils.getJSONValue(user, "subtext");
			ActmtnSplash.appsflyerurl = VCmsUtils.getJSONValue(user, "statusurl");
			HashMap<String, LicenseType> licenses = new HashMap<String, LicenseType>();
			JSONArray list = user.optJSONArray("licenses");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				LicenseType type = new LicenseType();
				type.slicPromote = VCmsUtils.getJSONValue(obj, "promote");
				type.sText = VCmsUtils.getJSONValue(obj, "text");
				licenses.put(VCmsUtils.getJSONValue(obj, "id"), type);
			}
			// Replaced whole, so the main thread never iterates a map that is being filled.
			mLicenseList = licenses;
			return !VCMSUser.activeSubList.equals("");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The featured items; an empty list when the server cannot be read. Runs off the main thread.
	 */
	public ArrayList<ActiWidGalleryItem> getGalleryItems() {
		ArrayList<ActiWidGalleryItem> items = new ArrayList<ActiWidGalleryItem>();
		try {
			JSONArray list = new JSONObject(httpGet(VCmsConstants.VCMS_URL_CONTENT + "?action=gallery")).getJSONArray("items");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				ActiWidGalleryItem wid = new ActiWidGalleryItem();
				wid.sID = VCmsUtils.getJSONValue(obj, "id");
				wid.sParent = VCmsUtils.getJSONValue(obj, "parent");
				wid.sTitle = VCmsUtils.getJSONValue(obj, "title");
				wid.sCtype = VCmsUtils.getJSONValue(obj, "ctype");
				wid.sLargeImgURL = VCmsUtils.getJSONValue(obj, "limg");
				wid.sFileName = VCmsUtils.getJSONValue(obj, "file");
				wid.sSrtlink = VCmsUtils.getJSONValue(obj, "srt");
				wid.sMediaSize = VCmsUtils.getJSONValue(obj, "size");
				wid.sDrmKey = VCmsUtils.getJSONValue(obj, "key");
				wid.sCurrentLicenseType = obj.optString("lictype", wid.sCurrentLicenseType);
				wid.time = obj.optString("time", wid.time);
				wid.expDate = obj.optLong("expdate", 0);
				items.add(wid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Opens the item in ActMediaItem and makes it the current item. A trial item (licence type
	 * "1") whose trial was used, or an item whose expDate has passed, opens expired.
	 */
	public static void vItemClicked(ActiWid wid, Activity act) {
		getInstance(act).mAdWid = wid;
		boolean isTrial = "1".equals(wid.sCurrentLicenseType);
		boolean trialUsed = isTrial && act.getSharedPreferences(PREFS_TRIAL, 0).getBoolean(wid.sID, false);
		boolean licenceExpired = wid.expDate > 0 && wid.expDate < System.currentTimeMillis();
		Intent intent = new Intent(act, ActMediaItem.class);
		intent.putExtra("VIDEO_URL", wid.sFileName);
		intent.putExtra("POSTER_URL", wid.sLargeImgURL);
		intent.putExtra("VIDEO_SID", wid.sID);
		intent.putExtra("VIDEO_PID", wid.sParent);
		intent.putExtra("VIDEO_SIZE", wid.sMediaSize);
		intent.putExtra("VIDEO_KEY", wid.sDrmKey);
		intent.putExtra("VIDEO_SEEK", act.getSharedPreferences(PREFS_SEEK, 0).getString(wid.sID, "0"));
		intent.putExtra("MEDIA_TYPE", wid.sCtype);
		intent.putExtra("MEDIA_TITLE", wid.sTitle);
		intent.putExtra("MEDIA_TRIAL", isTrial);
		intent.putExtra("MEDIA_TRIAL_DURATION", wid.time);
		intent.putExtra("MEDIA_EXPIRED", trialUsed || licenceExpired);
		intent.putExtra("MEDIA_EXPIRED_MSG", licenceExpired ? LICENCE_EXPIRED_MSG : "");
		intent.putExtra("VIDEO_SUBTITLES", wid.sSrtlink);
		act.startActivity(intent);
	}

	public static void saveSeekStatus(Context context, String id, String position) {
		context.getSharedPreferences(PREFS_SEEK, 0).edit().putString(id, position).commit();
	}

	/** Records the item's trial as used: it opens expired from now on. */
	public static void invalidateTrialLicense(Context context, String id) {
		context.getSharedPreferences(PREFS_TRIAL, 0).edit().putBoolean(id, true).commit();
	}

	public static void displayImage_Picaso(String url, ImageView view, Context context) {
		if (url != null && !url.equals("")) {
			Picasso.with(context).load(url).into(view);
		}
	}

	public static void destryimgCache(ImageView view) {
		Picasso.with(view.getContext()).cancelRequest(view);
		view.setImageDrawable(null);
	}

	private static String httpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				body.append(line);
			}
			in.close();
			return body.toString();
		} finally {
			conn.disconnect();
		}
	}
}
