/*
 * Robolectric tests that drive the app against the content server. They check that the launcher
 * gallery loads, advances, wraps and opens a tapped item; that a subscribed user gets no
 * subscription page; that a tapped "app" notification reaches its item through the launcher; and
 * that subtitle files go once tracked activities are destroyed. awaitStarted polls Robolectric's
 * queue of started activities through idleUntil. Each poll takes one intent off that queue, so the
 * order of waits and reads in a test matters.
 */
package com.sa.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.tornero.push.tppoosh.adapters.VNotificationHandler;
import com.welritro.cms.front.and.ActAboutus;
import com.welritro.cms.front.and.ActMediaItem;
import com.welritro.cms.front.and.ActWebview;
import com.welritro.cms.front.and.ActmtnSplash;
import com.welritro.cms.front.and.core.VCmsFileCache;
import com.welritro.cms.front.controls.ActivityLifecycleHandler;
import com.welritro.cms.front.controls.AptiGallery;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    private Application app;

    @Before
    public void setUp() {
        // This is read per test because Robolectric gives each test its own Application.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each poll takes one intent off the queue, and an intent for another activity is dropped. A
     * caller therefore can't see afterwards an activity started before the awaited one. The
     * one-element array lets the lambda store the match.
     */
    private Intent awaitStarted(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                found[0] = next;
            }
            // Once a match is stored, later polls return true even when the queue is empty, so
            // idleUntil stops.
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void launchShowsGalleryAdvancingAndOpensTappedItem() throws Exception {
        ActmtnSplash act = Robolectric.buildActivity(ActmtnSplash.class).setup().get();
        AptiGallery gallery = (AptiGallery) act.findViewById(R.id.gallery);
        idleUntil(() -> gallery.getChildCount() > 0
                && ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
        // Positions 0 and 2 follow the order of the items that the server's gallery action
        // returns.
        assertEquals("Ocean Life", gallery.getItem(0).sTitle);
        assertEquals("City Lights", gallery.getItem(2).sTitle);
        assertNotNull(((ImageView) gallery.getChildAt(0)).getDrawable());

        // The user has no subscription: the subscription page opens.
        Intent page = awaitStarted(ActWebview.class);
        // The server's user action reports its suburl as baseUrl() + "/page", and the app passes
        // it on unchanged.
        assertEquals(server.baseUrl() + "/page", page.getStringExtra(ActWebview.EXTRA_CONTENT_URL));
        assertEquals("SUBSCRIBE", page.getStringExtra("SRC_TYPE"));

        // The gallery steps on by itself. Its fling re-posts itself at the same instant, so the
        // clock is moved between single tasks rather than idled.
        int before = gallery.getSelectedItemPosition();
        // The loop is bounded at 2000 steps of 16 ms, about 32 s of clock, so a gallery that never
        // advances fails the assertion below instead of hanging.
        for (int i = 0; i < 2000 && gallery.getSelectedItemPosition() == before; i++) {
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Exactly one step is expected, not a jump of several items.
        assertEquals(before + 1, gallery.getSelectedItemPosition());
        // Past the end of the list the selection wraps around to its items.
        gallery.setSelection(4);
        // With 3 items, position 4 maps to 4 % 3 = 1.
        assertEquals(gallery.getItem(1), gallery.getSelectedItem());

        int position = gallery.getFirstVisiblePosition();
        gallery.performItemClick(gallery.getChildAt(0), position, position);
        // The subscription page intent was already taken by awaitStarted, so the next one is the
        // tapped item's.
        Intent item = shadowOf(app).getNextStartedActivity();
        assertEquals(ActMediaItem.class.getName(), item.getComponent().getClassName());
        // Adapter positions can run past the item count, so the expected item is the position
        // modulo the 3 items.
        assertEquals(gallery.getItem(position % 3).sID, item.getStringExtra("VIDEO_SID"));
        assertEquals(server.baseUrl() + "/files/poster.png", item.getStringExtra("POSTER_URL"));
    }

    @Test
    public void subscribedUserStaysOnTheGallery() throws Exception {
        // This marks the server's user subscribed before launch, so the user action reports a
        // non-empty activesub.
        new URL(server.baseUrl() + "/subscribe?transactionid=t").openStream().close();
        ActmtnSplash act = Robolectric.buildActivity(ActmtnSplash.class).setup().get();
        AptiGallery gallery = (AptiGallery) act.findViewById(R.id.gallery);
        idleUntil(() -> gallery.getCount() > 0);
        // 200 ms of real time lets work off the main thread post its results. idle() then runs
        // them, so a late start of the subscription page would still be caught by the assertion.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tappedAppNotificationOpensItsItem() throws Exception {
        // What the notification of type "app" with mlink 102 carries.
        Intent tap = new Intent(app, VNotificationHandler.class);
        tap.putExtra("CONTENT_WIDGET", "102");
        // Only create() is run, because the handler starts the launcher with action "openplayer"
        // from there.
        Robolectric.buildActivity(VNotificationHandler.class, tap).create();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("openplayer", launch.getAction());
        assertEquals(ActmtnSplash.class.getName(), launch.getComponent().getClassName());

        // Given that intent, the launcher opens item 102 itself. Its title comes from the gallery
        // data.
        Robolectric.buildActivity(ActmtnSplash.class, launch).setup();
        Intent item = awaitStarted(ActMediaItem.class);
        assertEquals("102", item.getStringExtra("VIDEO_SID"));
        assertEquals("Mountain Trail", item.getStringExtra("MEDIA_TITLE"));
    }

    @Test
    public void subtitlesAreDeletedOnceTrackedActivitiesAreGone() throws Exception {
        Field instance = ActivityLifecycleHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static instance is cleared so the handler starts with no activities recorded by
        // earlier tests in the same sandbox.
        instance.set(null, null);
        ActivityController<ActmtnSplash> launcher = Robolectric.buildActivity(ActmtnSplash.class).setup();
        ActivityController<ActAboutus> other = Robolectric.buildActivity(ActAboutus.class).setup();
        File srt = new File(VCmsFileCache.getSubTitlesPath(app), "a.srt");
        // createNewFile returns false if the file already exists, so this also requires a fresh
        // file.
        assertTrue(srt.createNewFile());

        // The launcher is still open: its subtitles stay.
        other.pause().stop().destroy();
        assertTrue(srt.exists());
        launcher.pause().stop().destroy();
        assertFalse(srt.exists());
    }
}
