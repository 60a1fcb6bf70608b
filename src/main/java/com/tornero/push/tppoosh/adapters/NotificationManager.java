/*
 * Turns a push message in JSON into one posted system notification, on a background thread.
 * showNotification resets the static fields, parses the "message" object into them, and then calls
 * handleAppWapTextType1. That method reads the same fields to build the tap intent, optionally
 * download a large picture, pick a style and post. The two methods pass data only through static
 * state, so the reset must run before parsing or values from an earlier message could leak into
 * this one. Nothing is posted while a process of this package has foreground importance.
 */
package com.tornero.push.tppoosh.adapters;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sa.store.R;
import com.welritro.cms.front.and.core.VCmsSDK;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Builds and posts one system notification from a push JSON payload. All state is static, so every
 * call overwrites the same fields, and the calls run one after another.
 */
public class NotificationManager {
    private static final String APP_ID = "pushService";
    /**
     * Reset to 100 for each call, then set from the clock with an int cast that keeps only the low
     * 32 bits of the millisecond time.
     */
    private static int MQTT_NOTIFICATION_UPDATE = 100;
    private static String TAG = "POOSH_SERVICE";
    private static Context mContext;
    private static android.app.NotificationManager mNotifyManager;
    private static VCmsSDK mSDK;

    private static String notif_type = "";
    private static String notif_small_icon = "";
    private static String notif_title = "";
    private static String notif_short_desc = "";
    private static String notif_large_img = "";
    private static String notif_click_url = "";
    private static String notif_mlink = "";
    private static String notif_id =  "";
    private static String notiId = "";
    /**
     * The same id goes on the builder and on the channel created for Android O and later; the two
     * must match so the notification lands on that channel.
     */
    static final String ChannelID = "poosh_channel_MUSIC3";
    private static Intent notificationIntent = null;
    private static PendingIntent contentIntent = null;
    private static Notification.Builder builder = null;
    private static Notification notification = null;
    private static Notification.BigPictureStyle bigPicutureStyle = null;
    private static Bitmap big_image_drawable = null;
    private static Bitmap icon_bitmap = null;



    /**
     * Returns at once. The SDK instance is fetched on the caller's thread, and the rest runs on a
     * new thread per call. The class lock makes rapid messages queue up rather than interleave.
     */
    public static void showNotification(Context context, final boolean foreground,final String message)  {
        mSDK = VCmsSDK.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One message at a time: every call shares the static fields below.
                synchronized (NotificationManager.class) {
                    try {
                        // Clears the per-message fields first so a message that lacks a key, or
                        // fails mid-parse, does not reuse values from the previous one.
                        notif_type = "";
                        notif_small_icon = "";
                        notif_title = "";
                        notif_short_desc = "";
                        notif_large_img = "";
                        notif_click_url = "";
                        notiId = "";
                        big_image_drawable = null;
                        icon_bitmap = null;
                        MQTT_NOTIFICATION_UPDATE = 100;
                        mNotifyManager = null;
                        notification = null;
                        notificationIntent = null;
                        contentIntent = null;
                        builder = null;
                        bigPicutureStyle = null;


                        mContext = context;
                        Log.v(TAG, "response::"+message);
                        // A null or empty message, or a null context, ends the call before any
                        // system service is touched; returning releases the lock.
                        if ((message == null)||(message.equals(""))||(mContext == null))  {
                            Log.v(TAG, "response empty (or) mContext is empty ::"+mContext);
                            return;
                        }

                        mNotifyManager = (android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Example: a clock value larger than Integer.MAX_VALUE wraps, so the
                        // result can be negative.
                        MQTT_NOTIFICATION_UPDATE = (int) System.currentTimeMillis();
                        // Malformed text makes this constructor throw JSONException, which the
                        // outer catch logs without posting anything.
                        JSONObject respObj = new JSONObject(message);
                        if(respObj == null){
                            Log.v(TAG, "message object empty");
                            return;
                        }
                        // getJSONObject throws when "message" is missing or is not an object, so
                        // such payloads also end in the catch below.
                        JSONObject coreNode = respObj.getJSONObject("message");
                        if(coreNode == null){
                            Log.v(TAG, "message content empty");
                            return;
                        }
                        // A millisecond timestamp as text, later passed to the handler activity as
                        // NOTIF_ID.
                        notif_id = ""+System.currentTimeMillis();
                        // optString with an empty default keeps these fields non-null when a key
                        // is absent.
                        notif_type = coreNode.optString("type", "");
                        notif_title = coreNode.optString("name", "");
                        notiId = coreNode.optString("notid", "");
                        notif_small_icon = coreNode.optString("thumbnail", "");
                        notif_short_desc = coreNode.optString("sdesc", "");
                        notif_mlink = coreNode.optString("mlink", "");
                        // The image and click URLs arrive percent-encoded. URLDecoder also turns
                        // '+' into a space, for example "a%2Fb+c" becomes "a/b c".
                        notif_large_img = URLDecoder.decode(coreNode.optString("limg", ""), "UTF-8");
                        notif_click_url = URLDecoder.decode(coreNode.optString("clkurl", ""), "UTF-8");
                        // Runs on this worker thread while still holding the lock, because it
                        // reads the fields just set.
                        handleAppWapTextType1();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // true if a process of this package is running with foreground importance
    private static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as not in foreground, so the notification is still shown.
            if (appProcesses == null) return false;
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process whose name equals the package name counts, so a process named
                // with a ':' suffix does not match.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure is logged and reported as background, which lets the notification
            // through.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes all its input from the static fields set by showNotification, so it must run after
     * them and under the same lock.
     */
    private static void handleAppWapTextType1() {
        try {

            // skip notification display if application is in foreground.
            if(isAppOnForeground(mContext)){
                return;
            }
            // Type is matched case-insensitively. "app" sends the mlink as CONTENT_WIDGET; "wap"
            // sends the decoded click URL and also sets NOTIF_TYPE to "wap".
            if (notif_type.equalsIgnoreCase("app")) {
                notificationIntent = new Intent(mContext, VNotificationHandler.class);
                notificationIntent.putExtra("CONTENT_WIDGET", notif_mlink);
                notificationIntent.putExtra("NOTIF_ID", notif_id);
                notificationIntent.putExtra("notiid", notiId);
            } else if (notif_type.equalsIgnoreCase("wap")) {
                notificationIntent = new Intent(mContext, VNotificationHandler.class);
                notificationIntent.putExtra("CONTENT_WIDGET", notif_click_url);
                notificationIntent.putExtra("NOTIF_ID", notif_id);
                notificationIntent.putExtra("NOTIF_TYPE", "wap");
                notificationIntent.putExtra("notiid", notiId);
            }
            // For any other type the intent is still null here, so this call throws and the outer
            // catch ends without posting.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Random mGen = new Random();
            // A random request code gives each message its own PendingIntent, so
            // FLAG_CANCEL_CURRENT does not touch the extras of older notifications unless the
            // codes collide.
            contentIntent = PendingIntent.getActivity(mContext, mGen.nextInt(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            big_image_drawable = null;
            NotificationCompat.BigPictureStyle bigPictureStyle = null;
            try {
                // A blocking network read, done here on the worker thread that showNotification
                // started.
                if (notif_large_img != null && !notif_large_img.equals(""))  {
                    URL url = new URL(notif_large_img);
                    try (InputStream in = (InputStream) url.getContent()) {
                        // decodeStream returns null for data it cannot decode, which leaves the
                        // text-only style below.
                        big_image_drawable = BitmapFactory.decodeStream(in);
                    }
                    bigPictureStyle = new NotificationCompat.BigPictureStyle();

                }
            } catch (Exception e) {
                // Download or decode errors are swallowed so the notification still posts as text.
                e.printStackTrace();
            }
            if (big_image_drawable != null) {
                // bigPicture attaches the bitmap to the style object that setStyle uses; the value
                // returned by build() is discarded.
                bigPictureStyle.bigPicture(big_image_drawable).build();
            }
            NotificationCompat.Builder builder;
            // On O and later the builder also gets the channel id. Both branches choose between
            // the picture style and a BigTextStyle that shows the full short description when
            // expanded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (big_image_drawable != null  && bigPictureStyle != null) {
                    builder = new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.aptifun_status_icon_trans)
                            .setContentTitle(notif_title)
                            .setContentText(notif_short_desc)
                            .setChannelId(ChannelID)
                            .setAutoCancel(true)
                            .setStyle(bigPictureStyle);
                }else{
                    builder = new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.aptifun_status_icon_trans)
                            .setContentTitle(notif_title)
                            .setContentText(notif_short_desc)
                            .setChannelId(ChannelID)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notif_short_desc));
                }
            }else {
                if (big_image_drawable != null  && bigPictureStyle != null) {
                    builder = new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.aptifun_status_icon_trans)
                            .setContentTitle(notif_title)
                            .setContentText(notif_short_desc)
                            .setAutoCancel(true)
                            .setStyle(bigPictureStyle);
                }else{
                    builder = new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.aptifun_status_icon_trans)
                            .setContentTitle(notif_title)
                            .setContentText(notif_short_desc)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notif_short_desc));
                }
            }
            // Tapping the notification fires this intent, and auto-cancel removes the notification
            // after the tap.
            builder.setContentIntent(contentIntent);

            android.app.NotificationManager notificationManager = (android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not reset its importance, so this
            // can run for every message and makes sure the channel exists before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(ChannelID, "Notification_MTNSA", importance);
                notificationChannel.setDescription("Vuclip Videos");
                notificationChannel.setLightColor(Color.CYAN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // A fresh random id makes each message a separate notification; only a repeated id
            // would replace an earlier one.
            notificationManager.notify(mGen.nextInt(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
