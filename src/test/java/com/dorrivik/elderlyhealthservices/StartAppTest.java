/*
 * Starts the main screen under Robolectric and waits until network data fills it. It then draws
 * the whole window into a bitmap, which TestBase's native graphics mode makes real pixels. The
 * bitmap is saved as target/screens/start.png, and the screen's visible texts are printed.
 */
package com.dorrivik.elderlyhealthservices;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrivik.elderlyhealthservices.ui.MainAcivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: `mvn -q test -Dtest=StartAppTest` opens the home screen against the stub server,
 *  saves target/screens/start.png and prints the screen's texts. */
public class StartAppTest extends TestBase {
    @Test
    public void start() throws Exception {
        // setup() runs create, start, resume and visible; the decor view covers the whole window,
        // bars included.
        View root = Robolectric.buildActivity(MainAcivity.class).setup().get().getWindow().getDecorView();
        // Both texts come from server lists, so their presence shows that those responses reached
        // the views.
        waitFor(() -> allText(root).contains("上门基础护理") && allText(root).contains("王立华"));
        // Sized to the decor view's laid-out width and height, which setup and idling have already
        // measured.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File file = new File("target/screens/start.png");
        // Creates target/screens if absent; without it, opening the output stream would fail.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath() + "\n" + allText(root));
    }
}
