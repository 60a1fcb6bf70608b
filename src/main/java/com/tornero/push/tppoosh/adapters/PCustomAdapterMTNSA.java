/*
 * Handles push token and message callbacks. The token is kept in memory and mirrored to private
 * preferences: it is read back when the token service is created and written from a background
 * thread on each update. A string message that parses as JSON with a "message" key is posted to
 * the main thread and handed to NotificationManager.showNotification, which then moves the work to
 * its own thread.
 */
package com.tornero.push.tppoosh.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class PCustomAdapterMTNSA implements PCustomAdapter {
    private static final String TAG = "PCustomAdapterMTNSA";

    private String sUserAgent = "";
    private String sRefreshToken = "";
    private Context mContext = null;

    /**
     * This Context constructor is the one PCustomAdapterFactory looks up by reflection.
     */
    public PCustomAdapterMTNSA(Context context) {
        mContext = context;
    }

    @Override
    public void onTokenServiceCreated(String senderId){
        try {
            if(mContext != null) {
                SharedPreferences preferences = mContext.getSharedPreferences("MTNSA_FCM_TOKEN", Context.MODE_PRIVATE);
                if(preferences != null){
                    String nToken = preferences.getString("token", "");
                    // A missing or empty stored token leaves the in-memory value unchanged.
                    if((nToken != null)&&(!nToken.equals(""))){
                        sRefreshToken = nToken;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenUpdate(String senderId ,final String token){
        try {
            // Set before the write so the in-memory token is current at once, even if the
            // background commit later fails.
            sRefreshToken = token;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null or empty token is not stored, although the in-memory value above
                        // has already taken it.
                        if((mContext != null)&&(token != null)&&(!token.equals(""))){
                            SharedPreferences preferences = mContext.getSharedPreferences("MTNSA_FCM_TOKEN", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("token", token);
                            // commit writes synchronously, which is why it runs off the caller's
                            // thread.
                            editor.commit();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(String senderId , String message){
        processMessage(message);
    }

    @Override
    public void onMessageReceived(String senderId , byte[] message){
    }
    @Override
    public void onMessagingServiceCreated(String senderId){

    }

    private void processMessage(String res){
        try {
            // Malformed JSON throws and is logged, and no notification follows.
            JSONObject coreNode = new JSONObject(res);
            if(coreNode != null){
                if(coreNode.has("message")){
                    // The object is serialised again and that text is passed on, not the original
                    // string.
                    shownotifonuithread(coreNode.toString());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private void shownotifonuithread(final String result) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"MTNSA:::fireeeeeeeee :::: resssssssssssssss inside" + result);
                // Passes the application context rather than the adapter's own context.
                NotificationManager.showNotification(mContext.getApplicationContext(), true, result);

            }
        };
        mainHandler.post(myRunnable);
    }
}
