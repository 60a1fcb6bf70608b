package com.sa.store;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cms.ContentServer;
import com.appsflyer.AppsFlyerLib;
import com.squareup.picasso.Picasso;
import com.welritro.analytics.VAnalyser;
import com.welritro.cms.front.and.ActmtnSplash;
import com.welritro.cms.front.and.core.VCMSUser;
import com.welritro.cms.front.and.core.VCmsConstants;
import com.welritro.cms.front.and.core.VCmsSDK;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Runs the content server stand-in on 127.0.0.1 for each test and clears the app's static state. */
public abstract class AppTestBase {
    protected ContentServer server;

    static {
        // As on Android, URLConnection.getContent() gives the body's stream, not the JVM's AWT image source.
        try {
            URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // The factory can be set once per JVM; another test sandbox has set it.
        }
    }

    @Before
    public void startContentServer() throws Exception {
        server = new ContentServer(new File(System.getProperty("cms.data", "stubs/cms")));
        server.start();
        VCmsConstants.VCMS_URL_CONTENT = server.baseUrl() + "/api";
        Field instance = VCmsSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Picasso's dispatcher thread does not outlive a test's loopers: a new one per test.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        VCMSUser.mobileNumber = VCMSUser.userLanguage = VCMSUser.activeSubList = VCMSUser.sSubscriptionUrl = "";
        ActmtnSplash.appsflyerurl = "";
        VAnalyser.getInstance().events.clear();
        AppsFlyerLib.getInstance().events.clear();
    }

    @After
    public void stopContentServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds. The clock moves on
     * 10 ms a round, so that delayed messages of background loopers (Picasso's) run too.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
