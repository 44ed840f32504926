/*
 * Runs MainActivity under Robolectric with native graphics, lets its main looper settle, then
 * copies the window's pixels into a bitmap and saves it as a PNG for a person to look at. It
 * asserts nothing, so it passes whenever start-up and the copy do not throw.
 */
package com.selrovo.cutextlight;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program in Robolectric, the host here: launches MainActivity, lets it run and writes
 * a picture of its window to target/screen.png. Run by name: mvn test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during start-up, so the window is laid out and has a size before the
        // bitmap is made from it.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this line depends on the layout pass
        // above having run.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // PixelCopy draws the window as the device's hardware renderer does.
        PixelCopy.request(activity.getWindow(), screen, result -> { }, new Handler(Looper.getMainLooper()));
        // The copy's callback is posted to a handler on the main looper, so the looper is run
        // again before the bitmap is written out.
        ShadowLooper.idleMainLooper();
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen is drawn in " + file.getAbsolutePath());
    }
}
