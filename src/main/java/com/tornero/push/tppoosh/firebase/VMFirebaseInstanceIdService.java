package com.tornero.push.tppoosh.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tornero.push.tppoosh.adapters.PCustomAdapter;
import com.tornero.push.tppoosh.adapters.PooshAdapterHelper;

import java.util.Map;

/**
 * Fans Firebase token events out to every registered push adapter, tagging each call with the
 * provider name "Firebase".
 */
public class VMFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "VMFirebaseIIDService";
    private final String SERVICE_PROVIDER = "Firebase";


    @Override
    public void onCreate() {
        super.onCreate();


        try {

            // Must run before the loops here and in onTokenRefresh, which read mAdapterClassnames
            // and expect it filled.
            PooshAdapterHelper.init(getApplicationContext());

            Log.d(TAG, "fcmmmfireeeee vsdk onCreate: :::::::"+PooshAdapterHelper.mAdapterClassnames.size());
            for (Map.Entry<String, String> mentry : PooshAdapterHelper.mAdapterClassnames.entrySet()) {

                PCustomAdapter adapter = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), mentry.getValue());

                if (adapter != null) {
                    adapter.onTokenServiceCreated(SERVICE_PROVIDER);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        try {
            // The token may still be null if it has not been generated yet, and it is passed to
            // adapters unchanged.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "fcmmmfireeeee vcdk Refreshed token: " + refreshedToken);

            // Relies on onCreate, which runs first, having initialised the adapter map.
            for (Map.Entry<String, String> entry : PooshAdapterHelper.mAdapterClassnames.entrySet()) {
                PCustomAdapter adapter = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), entry.getValue());
                if (adapter != null) {
                    adapter.onTokenUpdate(SERVICE_PROVIDER, refreshedToken);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subscribe this app instance to the app topic.
        try {

            FirebaseMessaging.getInstance().subscribeToTopic(
                    "com.sa.store");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
