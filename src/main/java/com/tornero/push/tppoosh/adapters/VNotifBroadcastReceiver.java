/*
 * Handles a notification click broadcast: it reports the click to a tracking URL when one is
 * given, then opens either an installed app by package name or a web URL in a viewer, chosen by
 * the "type" extra.
 */
package com.tornero.push.tppoosh.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class VNotifBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Extras are copied into these fields only when present, so a missing extra keeps the field's
	 * earlier value in this instance, which starts as "".
	 */
	String pkgName = "";
	String clk_url = "";
	String type = "";
	Intent actionIntent = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			try {
				Intent launchIntent;
				if (intent.hasExtra("type")) {
					type = intent.getStringExtra("type");
				}
				try{
					if(intent.hasExtra("track_notif_click")){
						String trackUrl = intent.getStringExtra("track_notif_click");
						if(trackUrl != null && !trackUrl.isEmpty()){
							// Tracking has its own try, so a failure there does not stop the
							// launch below.
							HttpConn.campaignTracking(context,trackUrl, "", "");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				if (intent.hasExtra("pkg")) {
					pkgName =  intent.getStringExtra("pkg");
				}
				if (intent.hasExtra("clk_url")) {
					clk_url = intent.getStringExtra("clk_url");
				}
				if (type != null && type.equalsIgnoreCase("app")) {
					if (pkgName == null || pkgName.equalsIgnoreCase("")) {
						launchIntent = new Intent();
					}else{
						// getLaunchIntentForPackage returns null when the package has no launcher
						// entry; setFlags then throws, and the outer catch ends handling without
						// opening anything.
						launchIntent = context.getPackageManager()
								.getLaunchIntentForPackage(pkgName);
					}
				}else if (type != null && type.equalsIgnoreCase("wap")) {
					if (clk_url == null || clk_url.equalsIgnoreCase("")) {
						launchIntent = new Intent();
					}else{
						launchIntent = new Intent(
								Intent.ACTION_VIEW);
						launchIntent.setData(Uri
								.parse(clk_url));
					}
				}else{
					launchIntent = new Intent();
				}
				// NEW_TASK is needed because a receiver's context is not an activity.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
