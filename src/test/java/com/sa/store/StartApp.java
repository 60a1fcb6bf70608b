/*
 * Launches the launcher activity under Robolectric with native graphics, waits until its featured
 * gallery shows a first image, and prints the gallery's items, its selection and any activity the
 * launcher started next. It then draws the window's decor view into a bitmap and writes it as a
 * PNG file.
 */
package com.sa.store;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welritro.cms.front.and.ActmtnSplash;
import com.welritro.cms.front.controls.AptiGallery;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the app under Robolectric against the content server stand-in,
 * prints what the launcher screen shows and writes target/launcher.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Content server stand-in on " + server.baseUrl());
        ActmtnSplash act = Robolectric.buildActivity(ActmtnSplash.class).setup().get();
        AptiGallery gallery = (AptiGallery) act.findViewById(R.id.gallery);
        // This waits for the first child's drawable as well as the child itself, so the item list
        // and the screenshot are taken after an image has been set.
        idleUntil(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
        int items = 0;
        // The count comes from probing getItem from 0 upward, so the loop ends only when getItem
        // returns null.
        while (gallery.getItem(items) != null) {
            items++;
        }
        System.out.println("Launcher screen: featured gallery of " + items + " items");
        for (int i = 0; i < items; i++) {
            System.out.println("  item " + gallery.getItem(i).sID + ": " + gallery.getItem(i).sTitle
                    + " (" + gallery.getItem(i).sLargeImgURL + ")");
        }
        System.out.println("Selected: " + gallery.getSelectedItem().sTitle + "; images shown: " + gallery.getChildCount());
        // Robolectric removes the intent it returns from the queue, and gives null when nothing
        // was started, as for a subscribed user.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            System.out.println("Then opens: " + next.getComponent().getShortClassName() + " "
                    + next.getStringExtra("CONTENT_TITLE") + " " + next.getStringExtra("CONTENT_URL"));
        }
        View root = act.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out and its width or height is
        // 0.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        File png = new File("target/launcher.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 is ignored.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
