/*
 * Receives Firebase Cloud Messaging pushes and routes the "msg" payload to adapters listed in
 * PooshAdapterHelper.mAdapterClassnames. On creation it initialises the helper and tells each
 * PCustomAdapter instance that the messaging service started. A message needs both "msg" and
 * "adapkey" data entries. Its text goes first to the static VTPServiceManager listener, then only
 * to adapters whose keys appear in the "adapkey" JSON array. Exceptions are caught and printed, so
 * none leave the callbacks.
 */
package com.tornero.push.tppoosh.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tornero.push.tppoosh.adapters.PCustomAdapter;
import com.tornero.push.tppoosh.adapters.PooshAdapterHelper;
import com.tornero.push.tppoosh.utils.VTPServiceManager;

import java.util.Map;

import org.json.JSONArray;

public class VMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "VMFirebaseMsgService";
    private final String SERVICE_PROVIDER = "Firebase";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "fcmmmfireeeee  onCreate:VMFirebaseMessagingService ");
        try {

            // The helper is initialised before the loop reads mAdapterClassnames, so the map is
            // consulted only after init has run.
            PooshAdapterHelper.init(getApplicationContext());
            Log.d(TAG, "fcmmmfireeeee vsdk onCreate: ");
            for (Map.Entry<String, String> mentry : PooshAdapterHelper.mAdapterClassnames.entrySet()) {
                Object adapterObj = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), mentry.getValue());
                // The instanceof test also rejects null, so any class name whose instance is
                // missing or not a PCustomAdapter is skipped silently.
                if (adapterObj != null && adapterObj instanceof PCustomAdapter) {
                    PCustomAdapter adapter = (PCustomAdapter) adapterObj;
                    adapter.onMessagingServiceCreated(SERVICE_PROVIDER);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        try {

            // A null message or data map does nothing, and so does a payload without a "msg"
            // entry.
            if (remoteMessage != null && remoteMessage.getData() != null) {

                // Check if message contains a data payload.
                if (remoteMessage.getData().containsKey("msg")) {
                    Log.d(TAG, "fireeeeeeeee :::: Message data payload: " + remoteMessage.getData().get("msg"));

                    String message = remoteMessage.getData().get("msg");
                    JSONArray jsonKeyArray = null;
                    if (remoteMessage.getData().containsKey("adapkey")) {
                        String adapterKeys = remoteMessage.getData().get("adapkey");
                        Log.d(TAG, "fireeeeeeeee :::: Message data keyssss: " + remoteMessage.getData().get("adapkey"));
                        // Malformed JSON throws here and the outer catch drops the whole message
                        // with its stack trace.
                        jsonKeyArray = new JSONArray(adapterKeys);
                    } else {
                        // A message that has "msg" but no "adapkey" is dropped whole, so even the
                        // global listener is not told about it.
                        return;
                    }

                    // The key array is parsed before this check, so an empty message with bad keys
                    // still fails in the outer catch.
                    if (message != null && !message.equals("")) {
                        // The listener gets one call per message whatever the keys name; with
                        // adapkey ["a","b"] and only "a" registered, the listener and adapter "a"
                        // each get one call.
                        if (VTPServiceManager.msglistener != null) {
                            VTPServiceManager.msglistener.onMessageReceived(SERVICE_PROVIDER, message);
                        }
                        // The separate catch means a failure partway through stops the remaining
                        // keys, but the listener call above has already happened.
                        try {

                            Log.d(TAG, "fcmmmfireeeee vsdk onCreate:" + jsonKeyArray.length() + "::");
                            for (int i = 0; i < jsonKeyArray.length(); i++) {
                                String key = jsonKeyArray.getString(i);

                                // Keys not in the map are ignored, and a key repeated in the array
                                // delivers the message to that adapter again.
                                if (PooshAdapterHelper.mAdapterClassnames.containsKey(key)) {
                                    Object adapterObj = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), PooshAdapterHelper.mAdapterClassnames.get(key));

                                    if (adapterObj != null && adapterObj instanceof PCustomAdapter) {
                                        PCustomAdapter adapter = (PCustomAdapter) adapterObj;
                                        adapter.onMessageReceived(SERVICE_PROVIDER, message);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
