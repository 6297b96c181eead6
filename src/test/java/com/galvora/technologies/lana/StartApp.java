/*
 * Builds the launcher activity once, draws its window into an in-memory bitmap and writes it as a
 * PNG, so the start screen can be seen without a device.
 */
package com.galvora.technologies.lana;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a device would: Robolectric creates the Application from the manifest and
 * the launcher activity, Dating, against the local Parse server, and the window is saved as
 * target/lana.png. Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // After setup the decor view has been laid out at the size set by the qualifiers, so its
        // width and height are non-zero.
        View window = Robolectric.buildActivity(Dating.class).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist, and try-with-resources
        // closes the file even when compress throws.
        try (OutputStream out = new FileOutputStream("target/lana.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Dating started; its window is in target/lana.png");
    }
}
