/*
 * Launches WelcomeActivity under Robolectric with photo and feed requests aimed at the local
 * StubServer, then runs the main looper's queued work. It then draws the window's decor view into
 * an ARGB bitmap of the same size and saves that bitmap as a PNG under target. The URLs are set
 * before the activity is built because NewsFeeds.loadFeeds rewrites feed addresses only when
 * feedServer is already set.
 */
package com.cyvirel.mrt_map_korea;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyvirel.mrt_map_korea.news_rss.NewsFeeds;
import com.cyvirel.mrt_map_korea.places.photo.PhotoLoader;
import com.cyvirel.mrt_map_korea.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * Starts the app in Robolectric, with the stand-ins of stubs/, and writes a screenshot to
 * target/screenshot.png: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        PhotoLoader.serviceUrl = StubServer.start() + "/place/photo";
        // StubServer.start returns the same address on every call after the first, so photos and
        // feeds share one server.
        NewsFeeds.feedServer = StubServer.start();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs the main-thread work already queued, such as layout, before the capture. Downloads
        // still in flight are not awaited and may land after it.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
