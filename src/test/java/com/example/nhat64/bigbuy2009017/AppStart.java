/*
 * Prints the visible texts of the app's first screen and saves a picture of it. start brings up
 * StandIns, builds MainActivity through setup, and idles the main looper so that posted work has
 * run. It then walks the decor view with collectTexts and draws the view onto a bitmap the size of
 * the window, which it writes out as a PNG.
 */
package com.example.nhat64.bigbuy2009017;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): the stand-ins in place, MainActivity
 * launched under Robolectric, the texts of the screen that shows printed and a picture of it
 * written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything posted to the main looper, so the texts read below are the ones after
        // startup has finished.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("== screen texts ==\n" + texts);
        // The size comes from the laid-out window; Bitmap.createBitmap throws if either side is
        // zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/start.png ==");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view skips its whole subtree, so texts in hidden layouts are never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
