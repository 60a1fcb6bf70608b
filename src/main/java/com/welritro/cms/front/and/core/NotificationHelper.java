/*
 * Shows a single status-bar notification for a download, rewrites its percentage text, and removes
 * it when done. createNotification must run first, because it looks up the NotificationManager and
 * sets the title and PendingIntent that progressUpdate reuses; calling either other method before
 * it dereferences a null manager. Every post and cancel uses the same id, so each update replaces
 * the visible notification instead of adding another.
 */
package com.welritro.cms.front.and.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sa.store.R;

public class NotificationHelper {
     
    /**
     * Held so later updates can build notifications; its lifetime follows this helper.
     */
    private Context mContext;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private PendingIntent mContentIntent;
    private CharSequence mContentTitle;
    /**
     * Shared by notify and cancel so all calls target the same entry.
     */
    private int NOTIFICATION_ID = 1;
     
    public NotificationHelper(Context context) {
        mContext = context;
    }
     
    @SuppressWarnings("deprecation")
    public void createNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
     
         
        int icon = android.R.drawable.stat_sys_download;
        CharSequence tickerText = mContext.getString(R.string.app_name);
        long when = System.currentTimeMillis();
         
         
        mNotification = new Notification(icon, tickerText, when);
        mContentTitle = mContext.getString(R.string.app_name);
        Intent notificationIntent = new Intent();
         
         
        // Wraps an empty Intent with request code 0 and no flags; progressUpdate reuses this same
        // PendingIntent.
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(icon);
        builder.setContentTitle(mContentTitle);
        builder.setContentText("0% complete");
        builder.setContentIntent(mContentIntent);
        builder.build();
        mNotification = builder.getNotification();
        // The ongoing flag keeps the user from swiping this first notification away.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }
     
     
    @SuppressWarnings("deprecation")
    public void progressUpdate(int percentageComplete) {
        // For example, 42 yields "42% complete"; the value is not clamped to 0–100.
        String contentText = percentageComplete+"% complete";
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(mContentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(mContentIntent);
        builder.build();
        mNotification = builder.getNotification();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }
     
    /**
     * When the loading is completed
     */
    public void completed() {
        // Removes the notification posted under id 1.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
