/*
 * Trampoline activity opened from a notification: it stores the notification ID, routes the click,
 * and calls finish() on every path. A "wap" notification opens its CONTENT_WIDGET URL with a view
 * intent. Any other type goes to the static listener when one is registered, or else relaunches
 * the host app's launcher activity carrying CONTENT_WIDGET and the action "openplayer".
 */
package com.tornero.push.tppoosh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class VNotificationHandler extends Activity {

    /**
     * Set by the host app; while non-null it receives the raw intent of every non-wap click
     * instead of the launcher being started, and being static it lasts as long as the process.
     */
    public static AppNotificationListener currentlistenrs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent receivedIntent = getIntent();
        String notifType = "";
        if(receivedIntent != null && receivedIntent.hasExtra("NOTIF_TYPE")){
            notifType = receivedIntent.getStringExtra("NOTIF_TYPE");
        }
        try{
            System.out.println("nnnnnnnn reci::");
            if(receivedIntent != null && receivedIntent.hasExtra("notiid")){
                String notid = receivedIntent.getStringExtra("notiid");
                System.out.println("nnnnnnnn reci::"+notid);
                if(notid != null && !notid.equalsIgnoreCase("")){
                    // commit writes synchronously, so the ID is saved before the activity
                    // finishes; each click overwrites the previous notifid value.
                    SharedPreferences notifEventSP = getApplicationContext().getSharedPreferences("notif_event", Context.MODE_PRIVATE);
                    SharedPreferences.Editor notifEventEditor = notifEventSP.edit();
                    notifEventEditor.putString("notifid", notid);
                    System.out.println("nnnnnnnn reci::" + notid);
                    notifEventEditor.commit();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(notifType.equalsIgnoreCase("wap")){
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A missing CONTENT_WIDGET makes Uri.parse throw, which the catch absorbs so the
                // activity still finishes.
                viewIntent.setData(Uri.parse(receivedIntent.getStringExtra("CONTENT_WIDGET")));
                startActivity(viewIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if(currentlistenrs == null){
                if(receivedIntent != null && receivedIntent.hasExtra("CONTENT_WIDGET")){
                    Intent notifyIntent = getNotificationIntent(getApplicationContext(), receivedIntent.getStringExtra("CONTENT_WIDGET"));
                    startActivity(notifyIntent);
                }else{
                    Intent notifyIntent = getNotificationIntent(getApplicationContext(), "");
                    startActivity(notifyIntent);
                }
            }else{
                currentlistenrs.onNotificationrecd(receivedIntent);
            }
        }
        finish();
    }

    public interface AppNotificationListener{
        void  onNotificationrecd(Intent intent);
    }

    /**
     * Returns the launch intent for this app's own package, or null when there is none or the
     * lookup throws.
     */
    private static Intent getLauncherActivity(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = null;
            try {
                intent = pm.getLaunchIntentForPackage(context
                        .getPackageName());
            } catch (Exception ex) {
            }
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the app's own launch intent, or a blank one, and setFlags replaces its flags
     * with SINGLE_TOP alone; it is started from this activity, so no new-task flag is needed.
     */
    private static Intent getNotificationIntent(Context context,String content_widget) {
        Intent intent = getLauncherActivity(context);
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("CONTENT_WIDGET", content_widget);
        intent.setAction("openplayer");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
