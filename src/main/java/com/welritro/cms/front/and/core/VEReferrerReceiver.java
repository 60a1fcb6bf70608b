/*
 * Receives the Play Store install-referrer broadcast, URL-decodes its "referrer" extra as UTF-8
 * and saves it, with the current date as dd-MMM-yyyy, into the "SF" and "ESF" preference files;
 * getReferrer reads the separate "referrer" preference file.
 */
package com.welritro.cms.front.and.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VEReferrerReceiver extends BroadcastReceiver {

	public static String getReferrer(Context ctx){

		SharedPreferences prefs = ctx.getSharedPreferences("referrer", 0);
		return prefs.getString("referrer", null);
		
	}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			if (intent == null)
				return;

			String action = intent.getAction();
			// A null action throws here, and the outer catch drops the broadcast without storing
			// anything.
			if (!action.equals("com.android.vending.INSTALL_REFERRER"))
				return;

			String extra = intent.getStringExtra("referrer");
			if (extra == null)
				return;

			String str = URLDecoder.decode(extra, "UTF-8");

			// Stays empty if date formatting fails, so an empty date is then stored beside the
			// referrer.
			String date = "";
			try {
				Date c = Calendar.getInstance().getTime();
				String pattern = "dd-MMM-yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				date = sdf.format(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
 
			// The same decoded referrer and date go to two files under different keys, each put
			// committed synchronously.
			ctx.getSharedPreferences("SF", 0).edit()
 					 .putString("referrer", str)
					 .commit();
			ctx.getSharedPreferences("SF", 0).edit()
 					 .putString("referrerdt", date)
					 .commit();			
			ctx.getSharedPreferences("ESF", 0).edit()
 					 .putString("eventreferrer", str)
					 .commit();
			ctx.getSharedPreferences("ESF", 0).edit()
 				 	.putString("eventreferrerdt", date)
					.commit();	
			intent.setComponent(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	 

}
