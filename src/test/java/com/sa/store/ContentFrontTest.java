/*
 * Drives the subscription web page activity and the user-status check against the local content
 * server that the base class starts for each test. Most tests call getUserStatus first, because it
 * fills the static user fields and the subscription URL and text that open() copies into the
 * launch intent. Page answers go in through the WebView's JavaScript bridge on a separate thread.
 * Server-side subscriptions are made by requesting /subscribe with the transaction id that the
 * page URL carries. Results are read from the loaded URL, the latest dialog, activity result codes
 * and the analytics event lists, which the base class clears before each test.
 */
package com.sa.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.welritro.analytics.VAnalyser;
import com.welritro.cms.front.and.ActWebview;
import com.welritro.cms.front.and.ActmtnSplash;
import com.welritro.cms.front.and.core.NotificationHelper;
import com.welritro.cms.front.and.core.VCMSUser;
import com.welritro.cms.front.and.core.VCmsConstants;
import com.welritro.cms.front.and.core.VCmsSDK;
import com.welritro.cms.front.and.core.VEReferrerReceiver;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentFrontTest extends AppTestBase {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the page activity the way the app does, with the URL and title read from static
     * fields that stay empty until getUserStatus has run. "SUBSCRIBE" opens the subscription page
     * itself, and "" opens the mode that shows the subscribe button and checks the status on Up.
     */
    private ActivityController<ActWebview> open(String source) {
        Intent intent = new Intent(app, ActWebview.class);
        intent.putExtra(ActWebview.EXTRA_CONTENT_URL, VCMSUser.sSubscriptionUrl);
        intent.putExtra(ActWebview.EXTRA_CONTENT_TITLE, VCmsSDK.sSubscriptionText);
        intent.putExtra("SRC_TYPE", source);
        return Robolectric.buildActivity(ActWebview.class, intent).setup();
    }

    /**
     * The URL the activity's WebView loaded last carries the user's query parameters and the
     * transaction id that the tests subscribe.
     */
    private static String loadedUrl(ActWebview act) {
        return shadowOf((WebView) act.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /**
     * Answers as the page would, by calling moveToNextScreen by reflection on the object
     * registered under "Android".
     */
    private static void page(ActWebview act, String answer) throws Exception {
        WebView web = (WebView) act.findViewById(R.id.webView1);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The page calls in on the WebView's own thread, not on the main one.
        Thread pageThread = new Thread(() -> {
            try {
                bridge.getClass().getMethod("moveToNextScreen", String.class).invoke(bridge, answer);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        pageThread.start();
        pageThread.join();
        // Joining first and then idling the main looper runs whatever the bridge posted back, such
        // as the result dialog, before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the result dialog shown by the most recent page() call.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
    }

    /**
     * Makes the server record a subscription for this transaction id; opening the stream sends the
     * request, and the body is not needed.
     */
    private void subscribeOnServer(String transactionId) throws Exception {
        InputStream in = new URL(server.baseUrl() + "/subscribe?transactionid=" + transactionId).openStream();
        in.close();
    }

    @Test
    public void getUserStatusFillsTheUserFromTheServer() throws Exception {
        VCmsSDK sdk = VCmsSDK.getInstance(app);
        // With no subscription the check returns false but still fills every user field from the
        // server's answer.
        assertFalse(sdk.getUserStatus(app));
        assertEquals("27830000001", VCMSUser.mobileNumber);
        assertEquals("en", VCMSUser.userLanguage);
        assertEquals("", VCMSUser.activeSubList);
        assertEquals(server.baseUrl() + "/page", VCMSUser.sSubscriptionUrl);
        assertEquals("Subscribe", VCmsSDK.sSubscriptionText);
        assertEquals(server.baseUrl() + "/status", ActmtnSplash.appsflyerurl);
        // The licence list is read into the map by id, here licence "2" with its button text.
        assertEquals("Subscribe for full access", VCmsSDK.mLicenseList.get("2").sText);

        // Once the server records a subscription, the same call returns true and lists licence "2"
        // as active.
        subscribeOnServer("t1");
        assertTrue(sdk.getUserStatus(app));
        assertEquals("2", VCMSUser.activeSubList);

        // A server that does not answer: not subscribed.
        server.stop();
        assertFalse(sdk.getUserStatus(app));
    }

    @Test
    public void subscriptionPageShowsTitleUpButtonAndCarriesUserAndReferrer() throws Exception {
        // An install referrer is delivered through the receiver first so that the page URL can
        // carry it; the URI decodes the query, which is why it reads utm_source=push below.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        referrer.putExtra("referrer", "utm_source%3Dpush");
        new VEReferrerReceiver().onReceive(app, referrer);
        VCmsSDK.getInstance(app).getUserStatus(app);

        ActWebview act = open("SUBSCRIBE").get();
        // The title comes from the subscription text, and the Up flag is set in the display
        // options.
        assertEquals("Subscribe", act.getActionBar().getTitle().toString());
        assertTrue((act.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Uri url = Uri.parse(loadedUrl(act));
        assertEquals("/page", url.getPath());
        assertEquals("27830000001", url.getQueryParameter("phno"));
        assertEquals("en", url.getQueryParameter("locale"));
        // Only the tail of the generated transaction id is fixed, so the check looks at its ending
        // alone.
        assertTrue(url.getQueryParameter("transactionid").endsWith("ab"));
        assertEquals(VCmsConstants.GLO_APP_VERSION, url.getQueryParameter("ver"));
        assertEquals("utm_source=push", url.getQueryParameter("referrer"));
        // The referrer date is the day the test runs, in dd-MMM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), url.getQueryParameter("referrerdt"));
    }

    @Test
    public void pageAnswersShowTheResultDialog() throws Exception {
        VCmsSDK.getInstance(app).getUserStatus(app);
        ActWebview act = open("SUBSCRIBE").get();
        // A success or failed answer shows its own msg text.
        page(act, "{\"status\":\"success\",\"msg\":\"You are subscribed.\"}");
        assertEquals("You are subscribed.", dialogText());
        page(act, "{\"status\":\"failed\",\"msg\":\"Not enough credit\"}");
        assertEquals("Not enough credit", dialogText());
        // A close status with an empty msg, an empty answer and an unknown status all fall back to
        // the same fixed failure text.
        page(act, "{\"status\":\"close\",\"msg\":\"\"}");
        assertEquals("Subscription failed!", dialogText());
        page(act, "");
        assertEquals("Subscription failed!", dialogText());
        page(act, "{\"status\":\"maybe\"}");
        assertEquals("Subscription failed!", dialogText());
    }

    @Test
    public void confirmingTheResultFinishesWithTheUsersStatus() throws Exception {
        VCmsSDK.getInstance(app).getUserStatus(app);
        // Success claimed by the page, but the server has no subscription: 100.
        ActWebview unconfirmed = open("SUBSCRIBE").get();
        page(unconfirmed, "{\"status\":\"success\"}");
        // The finish follows an asynchronous status check, so the test waits for isFinishing
        // before reading the result code.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idleUntil(unconfirmed::isFinishing);
        assertEquals(100, shadowOf(unconfirmed).getResultCode());

        ActWebview act = open("SUBSCRIBE").get();
        // Subscribing the exact transaction id from this page's URL lets the check succeed, which
        // gives result code 300.
        subscribeOnServer(Uri.parse(loadedUrl(act)).getQueryParameter("transactionid"));
        page(act, "{\"status\":\"success\",\"msg\":\"You are subscribed.\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idleUntil(act::isFinishing);
        assertTrue(act.isFinishing());
        assertEquals(300, shadowOf(act).getResultCode());
        // Two SUBSCRIPTION_SUCCESS events are recorded for this one confirmed subscription; the
        // wait allows the second to arrive after the finish.
        idleUntil(() -> VAnalyser.getInstance().events.size() > 1);
        assertEquals(java.util.Arrays.asList("SUBSCRIPTION_SUCCESS", "SUBSCRIPTION_SUCCESS"), VAnalyser.getInstance().events);

        // A failure just finishes.
        ActWebview failed = open("SUBSCRIBE").get();
        page(failed, "{\"status\":\"failed\",\"msg\":\"No\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // No wait is needed here, because a failed answer finishes the activity during the click
        // itself.
        assertTrue(failed.isFinishing());
    }

    @Test
    public void statusCheckRecordsSubscriptionSuccessOnce() throws Exception {
        VCmsSDK.getInstance(app).getUserStatus(app);
        // The empty source opens the status-checking mode, and this page's transaction id is the
        // one subscribed below.
        ActWebview act = open("").get();
        String transaction = Uri.parse(loadedUrl(act)).getQueryParameter("transactionid");

        // Up while the user has no subscription finishes the activity and records no event.
        act.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleUntil(act::isFinishing);
        assertTrue(VAnalyser.getInstance().events.isEmpty());

        subscribeOnServer(transaction);
        // Up after subscribing records the success; the wait is on the tracker's event list, which
        // fills later.
        act.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleUntil(() -> AppsFlyerLib.getInstance().events.size() > 0);
        // A third Up must not record the success again, and the half-second sleep gives any
        // duplicate time to appear before both lists are checked.
        act.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Thread.sleep(500);
        assertEquals(Collections.singletonList("SUBSCRIPTION_SUCCESS"), VAnalyser.getInstance().events);
        assertEquals(Collections.singletonList("SUBSCRIPTION_SUCCESS"), AppsFlyerLib.getInstance().events);
    }

    @Test
    public void promotedLicenceShowsSubscribeButtonThatOpensThePage() throws Exception {
        VCmsSDK.getInstance(app).getUserStatus(app);
        ActWebview act = open("").get();
        // With licence "2" promoted and no active subscription, the button is shown with that
        // licence's text.
        View button = act.findViewById(R.id.subscribe_store);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Subscribe for full access", ((TextView) act.findViewById(R.id.subscribe_store_txt)).getText().toString());

        // The click starts a new page activity in subscribe mode at the subscription URL.
        button.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActWebview.class.getName(), next.getComponent().getClassName());
        assertEquals(VCMSUser.sSubscriptionUrl, next.getStringExtra(ActWebview.EXTRA_CONTENT_URL));
        assertEquals("SUBSCRIBE", next.getStringExtra("SRC_TYPE"));

        // The page itself and a subscribed user show no button.
        assertEquals(View.GONE, open("SUBSCRIBE").get().findViewById(R.id.subscribe_store).getVisibility());
        // The status is fetched again so that the new subscription reaches the static user fields
        // before the next page opens.
        subscribeOnServer("t2");
        VCmsSDK.getInstance(app).getUserStatus(app);
        assertEquals(View.GONE, open("").get().findViewById(R.id.subscribe_store).getVisibility());
    }

    @Test
    public void progressNotificationsCarryTheirIcon() {
        // The progress notification is posted under id 1. Both the first post and the update to 42
        // must keep a small icon, and the update text is the percentage followed by "% complete".
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper progress = new NotificationHelper(app);
        progress.createNotification();
        assertNotNull(shadowOf(notifications).getNotification(1).getSmallIcon());
        progress.progressUpdate(42);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("42% complete", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getSmallIcon());
    }
}
