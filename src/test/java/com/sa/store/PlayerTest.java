/*
 * Exercises the media item screen and its video player fragment: items from the content server's
 * gallery, playback controls, subtitles, trial and licence expiry, full-screen toggling, the local
 * stream server for downloaded files, and SRT parsing. open() follows the app's own route: it
 * passes the item to VCmsSDK.vItemClicked and builds ActMediaItem from the intent that call
 * started, so each screen gets the extras the app sets. Playback runs on Robolectric's media
 * player shadow. play() registers each source as a 60000 ms video, and time moves only when the
 * main looper clock is advanced, so positions and subtitle changes follow playFor().
 */
package com.sa.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welritro.analytics.VAnalyser;
import com.welritro.aptifun.videoplayer.VideoPlayerFragment;
import com.welritro.aptifun.videoplayer.utils.Caption;
import com.welritro.aptifun.videoplayer.utils.FormatSRT;
import com.welritro.aptifun.videoplayer.utils.TimedTextObject;
import com.welritro.cms.front.and.ActAboutus;
import com.welritro.cms.front.and.ActMediaItem;
import com.welritro.cms.front.and.core.VCmsFileCache;
import com.welritro.cms.front.and.core.VCmsSDK;
import com.welritro.cms.front.and.ui.ActiWid;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Finds a gallery item by id in the SDK's gallery list and fails the test when the server
     * lists no such item.
     */
    private ActiWid serverItem(String id) {
        for (ActiWid wid : VCmsSDK.getInstance(app).getGalleryItems()) {
            if (wid.sID.equals(id)) {
                return wid;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /**
     * The launching activity only serves as a context for vItemClicked; the screen is built from
     * the first activity that the click started.
     */
    private ActivityController<ActMediaItem> open(ActiWid item) {
        VCmsSDK.vItemClicked(item, Robolectric.buildActivity(ActAboutus.class).setup().get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ActMediaItem.class, intent).setup();
    }

    /**
     * The player fragment lives in media_container, and tests read its play state and position
     * directly.
     */
    private static VideoPlayerFragment player(ActMediaItem act) {
        return (VideoPlayerFragment) act.getFragmentManager().findFragmentById(R.id.media_container);
    }

    /**
     * Registers the source with a 60000 ms duration and no preparation delay, then presses play
     * and waits until the fragment reports that it is playing.
     */
    private static void play(ActMediaItem act, String source) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        act.findViewById(R.id.video_start_play).performClick();
        idleUntil(() -> player(act).isPlaying());
    }

    private static String text(ActMediaItem act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Moving the main looper clock also moves the shadow player's position; for example, 2000 ms
     * shows 00:02 on the current-time label.
     */
    private static void playFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void httpVideoPlaysWithControls() throws Exception {
        ActiWid item = serverItem("101");
        ActMediaItem act = open(item).get();
        ImageView poster = (ImageView) act.findViewById(R.id.video_poster);
        // Picasso fetches the poster in the background, so the test waits for the drawable to
        // appear.
        idleUntil(() -> poster.getDrawable() != null);
        assertTrue(poster.getDrawable() != null);
        assertEquals(View.VISIBLE, act.findViewById(R.id.video_start_play).getVisibility());
        assertEquals("Watch Video", text(act, R.id.video_overlay_text));

        play(act, item.sFileName);
        playFor(2000);
        assertEquals("00:02", text(act, R.id.time_current));
        assertEquals("01:00", text(act, R.id.time));
        assertTrue(VAnalyser.getInstance().events.contains("VIDEO_PLAY"));

        // The pause button toggles, so the first press pauses and the second resumes.
        View pause = act.findViewById(R.id.pause);
        pause.performClick();
        assertFalse(player(act).isPlaying());
        pause.performClick();
        assertTrue(player(act).isPlaying());

        SeekBar bar = (SeekBar) act.findViewById(R.id.mediacontroller_progress);
        // A user drag to 500 on the seek bar lands the player at 30000 ms, half of the 60000 ms
        // duration.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player(act).getCurrentPosition());
    }

    @Test
    public void subtitlesFollowPlayback() throws Exception {
        ActiWid item = serverItem("101");
        ActMediaItem act = open(item).get();
        // listFiles runs at once, so the subtitle file must already exist once the screen is set
        // up; only its contents are waited for, until the size matches the sample file.
        File srt = new File(VCmsFileCache.getSubTitlesPath(app)).listFiles()[0];
        idleUntil(() -> srt.length() == new File(System.getProperty("cms.data", "stubs/cms"), "sample.srt").length());

        play(act, item.sFileName);
        TextView subtitle = (TextView) act.findViewById(R.id.offLine_subtitleText);
        // At 2 s the first caption is showing, at 6 s the second with its line break, and at 9 s
        // the view is hidden again.
        playFor(2000);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Welcome to the ocean.", subtitle.getText().toString());
        playFor(4000);
        assertEquals("The reef is home\nto many fish.", subtitle.getText().toString());
        playFor(3000);
        assertEquals(View.INVISIBLE, subtitle.getVisibility());
    }

    /**
     * Opens a connection with an optional Range header; nothing is sent until the response code or
     * the body is asked for.
     */
    private static HttpURLConnection get(String url, String range) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        return conn;
    }

    private static byte[] body(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getInputStream();
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }

    @Test
    public void localVideoStreamsSeeksWithinDownloadAndResumes() throws Exception {
        // The 1000 media bytes count 0 to 255 and wrap, and they are written after 20 zero bytes,
        // so the file on disk is 1020 bytes.
        byte[] media = new byte[1000];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) i;
        }
        File file = new File(VCmsFileCache.getSavePath(app), "local1.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[20]);
        out.write(media);
        out.close();
        // A media size of 2020 against the 1020 bytes on disk makes the file about half
        // downloaded.
        ActiWid item = new ActiWid();
        item.sID = "201";
        item.sTitle = "Downloaded";
        item.sCtype = "video";
        item.sFileName = "local1.mp4";
        item.sDrmKey = "k";
        item.sMediaSize = "2020";

        // Half downloaded: the stream server serves what is there, seeking stops at the half.
        ActivityController<ActMediaItem> first = open(item);
        // The stream server on port 9145 serves this item's file.
        String stream = "http://localhost:9145/local1.mp4?k_xvx_2020";
        // The 20 leading bytes are not served, so the full body equals the 1000 media bytes.
        assertArrayEquals(media, body(get(stream, null)));
        // A range inside the served body gets 206, with Content-Range counted against 1000 bytes.
        // A range starting at 1000, past the last byte 999, gets 416, and an unknown file gets
        // 404.
        HttpURLConnection ranged = get(stream, "bytes=10-19");
        assertEquals(206, ranged.getResponseCode());
        assertEquals("bytes 10-19/1000", ranged.getHeaderField("Content-Range"));
        assertArrayEquals(java.util.Arrays.copyOfRange(media, 10, 20), body(ranged));
        assertEquals(416, get(stream, "bytes=1000-").getResponseCode());
        assertEquals(404, get("http://localhost:9145/missing.mp4?k_xvx_1", null).getResponseCode());

        // play() registers this file URI as a 60000 ms source.
        String local = "file:///" + VCmsFileCache.getSavePath(app) + "local1.mp4";
        play(first.get(), local);
        SeekBar bar = (SeekBar) first.get().findViewById(R.id.mediacontroller_progress);
        // A drag to 1000 ends at 30000 ms instead of 60000, since only about half of the file is
        // on disk.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player(first.get()).getCurrentPosition());
        // The first screen is torn down fully before the next one opens.
        first.pause().stop().destroy();

        // Fully downloaded: stopping saves the position, and the item opens to resume.
        item.sMediaSize = "1020";
        ActivityController<ActMediaItem> second = open(item);
        play(second.get(), local);
        playFor(3000);
        // Pausing and stopping after three seconds of play save a position near 3000 ms.
        second.pause();
        second.stop().destroy();
        ActMediaItem again = open(item).get();
        // The reopened item's intent carries the saved position as a string; the bound of 3200
        // leaves room for clock time that passed while play() was waiting.
        int seek = Integer.parseInt(again.getIntent().getStringExtra("VIDEO_SEEK"));
        assertTrue(seek >= 3000 && seek < 3200);
        assertEquals("Resume Video", text(again, R.id.video_overlay_text));
        play(again, local);
        // Playback resumes at or after the saved position.
        assertTrue(player(again).getCurrentPosition() >= seek);
    }

    @Test
    public void trialStopsAtItsDurationAndThenOpensExpired() throws Exception {
        // Item 102 is a trial: it is still playing at 29 s and has stopped by 31 s, and then it
        // shows the trial-ended text.
        ActiWid trial = serverItem("102");
        ActMediaItem act = open(trial).get();
        play(act, trial.sFileName);
        playFor(29000);
        assertTrue(player(act).isPlaying());
        playFor(2000);
        assertFalse(player(act).isPlaying());
        assertEquals(View.VISIBLE, act.findViewById(R.id.as_soon_as).getVisibility());
        assertEquals("Your free trial has ended.", text(act, R.id.as_soon_as));

        // Opening the trial again shows the expired text and no play button.
        ActMediaItem again = open(trial).get();
        assertTrue(text(again, R.id.as_soon_as).startsWith("Your free trail has expired."));
        assertEquals(View.GONE, again.findViewById(R.id.video_start_play).getVisibility());

        // Item 103's licence has already expired when the screen opens, so it shows the expiry
        // text with no play button.
        ActMediaItem expired = open(serverItem("103")).get();
        assertEquals("Your licence for this video has expired.", text(expired, R.id.as_soon_as));
        assertEquals(View.GONE, expired.findViewById(R.id.video_start_play).getVisibility());
    }

    @Test
    public void fullScreenButtonTogglesOrientation() throws Exception {
        ActiWid item = serverItem("101");
        ActivityController<ActMediaItem> controller = open(item);
        ActMediaItem act = controller.get();
        play(act, item.sFileName);
        // The full-screen button asks for landscape; the test then switches the qualifiers to land
        // and delivers the configuration change itself.
        act.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        // In landscape the button reads "Exit full screen", and a click asks for portrait.
        assertEquals("Exit full screen", text(act, R.id.fullscreen));
        act.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
    }

    @Test
    public void srtParsingRules() throws Exception {
        // The input has a byte order mark, CRLF line ends, a dot before a one-digit fraction
        // (00:01:00.5 is 60500 ms), an hour field (01:00:00,000 is 3600000 ms), a block with no
        // timing line, and a fourth caption that starts at 1000 ms like the first.
        String srt = "\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nfirst\r\n\r\n"
                + "2\n00:01:00.5 --> 01:00:00,000\nsecond\nline\n\n"
                + "3\nno time here\n\n"
                + "4\n00:00:01,000 --> 00:00:03,000\nsame start";
        TimedTextObject tto = new FormatSRT().parseFile("t.srt", new ByteArrayInputStream(srt.getBytes("UTF-8")));
        List<Caption> captions = new ArrayList<Caption>(tto.captions.values());
        // Three captions remain because the untimed block is dropped. The equal start does not
        // replace the first caption, and the results come back as first, same start, then the
        // 60500 ms one.
        assertEquals(3, captions.size());
        assertEquals("first", captions.get(0).content);
        assertEquals(1000, captions.get(0).start.mseconds);
        assertEquals(2500, captions.get(0).end.mseconds);
        assertEquals("same start", captions.get(1).content);
        assertEquals(60500, captions.get(2).start.mseconds);
        assertEquals(3600000, captions.get(2).end.mseconds);
        // Lines within one caption are joined with <br />.
        assertEquals("second<br />line", captions.get(2).content);
    }
}
