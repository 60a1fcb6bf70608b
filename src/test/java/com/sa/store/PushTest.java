/*
 * Feeds push messages through the Firebase messaging service and checks what the push layer does
 * with them. The tests cover the third-party listener callback, the posted notifications and their
 * content, taps routed through the handler activity and the broadcast receiver, token storage with
 * topic subscription, and location refresh. setUp marks the app as in the background by giving the
 * activity manager no running processes, and installs a listener that records every message it
 * hears. Notifications and their images appear after the delivery call returns, so tests wait with
 * idleUntil or short sleeps before they read the notification manager's shadow.
 */
package com.sa.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.tornero.push.tppoosh.adapters.PooshUtils;
import com.tornero.push.tppoosh.adapters.VNotifBroadcastReceiver;
import com.tornero.push.tppoosh.adapters.VNotificationHandler;
import com.tornero.push.tppoosh.firebase.VMFirebaseInstanceIdService;
import com.tornero.push.tppoosh.firebase.VMFirebaseMessagingService;
import com.tornero.push.tppoosh.utils.VTPServiceManager;
import com.tornero.push.tppoosh.utils.VThirdPartyServiceListener;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
    private Application app;
    private NotificationManager notifications;
    /**
     * Every message string that the third-party listener has received.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app is in the background: no process of it in the foreground.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        // The listener is set statically on the service manager, so each test installs a fresh one
        // that points at its own list.
        VTPServiceManager.setThirdPartyListener(new VThirdPartyServiceListener() {
            @Override
            public void onTokenReceived(String service, String token) {
            }

            @Override
            public void onMessageReceived(String service, String message) {
                heard.add(message);
            }
        });
    }

    /**
     * Puts the JSON under "msg" and, when one is given, the adapter key list under "adapkey", then
     * hands the message to a newly created messaging service.
     */
    private void deliver(String msg, String adapkey) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("msg", msg);
        if (adapkey != null) {
            data.put("adapkey", adapkey);
        }
        Robolectric.buildService(VMFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Waits for a notification and returns the first one posted, or null if none appears in time.
     */
    private Notification awaitNotification() throws InterruptedException {
        idleUntil(() -> shadowOf(notifications).getAllNotifications().size() > 0);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void dataMessageReachesListenerAndPostsNotification() throws Exception {
        // The large image URL is URL-encoded inside the JSON, like clkurl in the wap test, and
        // points at the content server's poster.
        String msg = "{\"message\":{\"type\":\"app\",\"name\":\"New video\",\"sdesc\":\"Watch it now\",\"mlink\":\"101\","
                + "\"limg\":\"" + URLEncoder.encode(server.baseUrl() + "/files/poster.png", "UTF-8") + "\"}}";
        deliver(msg, "[\"MTNSA\"]");

        // The listener receives the msg string unchanged.
        assertEquals(Collections.singletonList(msg), heard);
        Notification n = awaitNotification();
        assertNotNull(n);
        assertEquals("New video", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch it now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The large image becomes the big-picture bitmap, and a width of 320 shows that the poster
        // was downloaded and decoded.
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        assertNotNull(picture);
        assertEquals(320, picture.getWidth());
    }

    @Test
    public void messagesArrivingTogetherEachShowTheirOwnText() throws Exception {
        // The first message's large image is held back until the second message has arrived.
        try (ServerSocket slowImage = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A bare server socket with a backlog of 1 and a ten-second accept timeout plays the
            // image host for the first message.
            slowImage.setSoTimeout(10000);
            deliver("{\"message\":{\"type\":\"app\",\"name\":\"First\",\"limg\":\""
                    + URLEncoder.encode("http://127.0.0.1:" + slowImage.getLocalPort() + "/big.png", "UTF-8") + "\"}}", "[\"MTNSA\"]");
            shadowOf(Looper.getMainLooper()).idle();
            // accept() returns once the first notification has started its image download, so the
            // second message arrives while that download is still open.
            try (Socket download = slowImage.accept()) {
                deliver("{\"message\":{\"type\":\"app\",\"name\":\"Second\"}}", "[\"MTNSA\"]");
                shadowOf(Looper.getMainLooper()).idle();
                // After a short pause the image request gets a 404. The first notification must
                // still be posted, and with its own title rather than the second one's.
                Thread.sleep(300);
                OutputStream out = download.getOutputStream();
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                out.flush();
            }
            idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        }
        Set<String> titles = new HashSet<String>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertEquals(new HashSet<String>(Arrays.asList("First", "Second")), titles);
    }

    @Test
    public void locationRefreshWithoutAFixKeepsOneListener() throws Exception {
        // With coarse location permission granted, the first refresh registers one update
        // listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        PooshUtils.refreshCoordinates(app);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // No fix arrives; sixteen minutes later the app asks again.
        Field lastRequest = PooshUtils.class.getDeclaredField("sLocationUpdateTimestamp");
        lastRequest.setAccessible(true);
        lastRequest.set(null, System.currentTimeMillis() - 16 * 60 * 1000);
        PooshUtils.refreshCoordinates(app);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void wapNotificationOpensItsUrlThroughTheHandler() throws Exception {
        deliver("{\"message\":{\"type\":\"wap\",\"name\":\"Offer\",\"sdesc\":\"Tap\","
                + "\"clkurl\":\"http%3A%2F%2F127.0.0.1%2Foffer%3Fa%3D1\"}}", "[\"MTNSA\"]");
        Notification n = awaitNotification();
        assertNotNull(n);

        // The tap intent saved in the content PendingIntent targets the handler activity, and
        // creating that activity starts a VIEW intent for the link.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VNotificationHandler.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(VNotificationHandler.class, tap).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/offer?a=1", opened.getDataString());
    }

    @Test
    public void messagesThatShowNothing() throws Exception {
        // No "adapkey": dropped before the listener.
        deliver("{\"message\":{\"type\":\"app\",\"name\":\"x\"}}", null);
        assertTrue(heard.isEmpty());
        // A key with no adapter: the listener hears it, no adapter shows it.
        deliver("{\"message\":{\"type\":\"app\",\"name\":\"x\"}}", "[\"OTHER\"]");
        // A type that is neither "app" nor "wap": nothing is posted.
        deliver("{\"message\":{\"type\":\"text\",\"name\":\"x\"}}", "[\"MTNSA\"]");
        // Of the three messages, only the two that carry an adapter key reach the listener.
        assertEquals(2, heard.size());
        // The sleep gives background posting time to happen before the check that nothing was
        // posted.
        Thread.sleep(300);
        assertNull(awaitNotificationQuickly());

        // In the foreground the app shows no notification either.
        ActivityManager.RunningAppProcessInfo fg = new ActivityManager.RunningAppProcessInfo();
        // A foreground process entry with the app's package name is enough to make the app count
        // as in the foreground.
        fg.processName = app.getPackageName();
        fg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        procs.add(fg);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(procs);
        deliver("{\"message\":{\"type\":\"app\",\"name\":\"x\"}}", "[\"MTNSA\"]");
        Thread.sleep(300);
        assertNull(awaitNotificationQuickly());
    }

    /**
     * Runs the main looper once and returns the first notification or null, without the wait that
     * awaitNotification does.
     */
    private Notification awaitNotificationQuickly() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void tokenRefreshStoresTokenAndSubscribesTopic() throws Exception {
        // A token refresh stores the instance token under "token" in shared preferences and
        // subscribes the app's package topic; the store happens later, so the test waits for the
        // stored value to match.
        VMFirebaseInstanceIdService service = Robolectric.buildService(VMFirebaseInstanceIdService.class).create().get();
        service.onTokenRefresh();

        String expected = FirebaseInstanceId.getInstance().getToken();
        idleUntil(() -> expected.equals(app.getSharedPreferences("MTNSA_FCM_TOKEN", 0).getString("token", "")));
        assertEquals(expected, app.getSharedPreferences("MTNSA_FCM_TOKEN", 0).getString("token", ""));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("com.sa.store"));
    }

    @Test
    public void notificationClickIsTrackedAndOpensClickUrl() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<String>();
        // A local HTTP server on a free port records each request as its method plus URI and
        // answers 204 with no body.
        HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        tracker.start();
        try {
            // A wap click carrying a click URL and a tracking URL is sent straight to the
            // receiver.
            Intent click = new Intent();
            click.putExtra("type", "wap");
            click.putExtra("clk_url", "http://127.0.0.1/landing");
            click.putExtra("track_notif_click", "http://127.0.0.1:" + tracker.getAddress().getPort() + "/track?id=7");
            new VNotifBroadcastReceiver().onReceive(app, click);

            // The tracking call arrives in the background as exactly one GET with its query
            // intact, and the click URL is opened as the data of a started activity.
            idleUntil(() -> !requests.isEmpty());
            assertEquals(Collections.singletonList("GET /track?id=7"), requests);
            assertEquals("http://127.0.0.1/landing", shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            // The tracker is stopped even when an assertion fails.
            tracker.stop(0);
        }
    }
}
