// The program's start on this machine (README): `mvn -q test -Dtest=StartApp`. It starts the replacement
// server, boots the app from its manifest under Robolectric (DMApplication, then the launcher DMLauncher), turns
// the main looper until MainActivity shows the hall with the server's rooms, prints the activity and the texts on
// screen and writes a screenshot to target/start.png.
package com.quavatro.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity main = AppHarness.launch();
        if (main == null) {
            throw new AssertionError("MainActivity did not start");
        }
        final View root = main.getWindow().getDecorView();
        AppHarness.runUntil(() -> AppHarness.texts(root).contains("Karaoke Night"), 20000);
        System.out.println("Activity: " + main.getClass().getName());
        for (String text : AppHarness.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start.png");
    }
}
