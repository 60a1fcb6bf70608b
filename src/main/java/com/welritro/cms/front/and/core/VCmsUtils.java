/*
 * Static helpers that make a toolbar the action bar and read JSON and Bundle values, turning an
 * absent entry into an empty string or false rather than null.
 */
package com.welritro.cms.front.and.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import org.json.JSONObject;

public class VCmsUtils {

	/**
	 * Makes the toolbar the action bar with an Up button, which reaches onOptionsItemSelected as
	 * android.R.id.home.
	 */
	public static void setCommonActionBar(Activity act, Toolbar toolbar) {
		act.setActionBar(toolbar);
		act.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public static String getJSONValue(JSONObject obj, String key) {
		return obj.optString(key, "");
	}

	public static String getBundleValue(Bundle bundle, String key) {
		String value = bundle.getString(key);
		// A missing key and a stored null both come back as an empty string.
		return value == null ? "" : value;
	}

	public static boolean getBundleBooleanValue(Bundle bundle, String key) {
		return bundle.getBoolean(key, false);
	}
}
