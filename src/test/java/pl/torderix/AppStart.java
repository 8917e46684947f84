/*
 * Starts the backend, launches LoginActivity with a launcher intent and prints the text and hint
 * of each shown TextView. It then draws the window's decor view into an ARGB bitmap and saves it
 * as target/start-screen.png. Native graphics mode and the fixed screen qualifier give the drawing
 * real pixels and a known screen size.
 */
package pl.torderix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import pl.torderix.activity.LoginActivity;

/**
 * The README's start: does the host's part (the server, the launcher) and shows the first screen.
 * Not a test: its name keeps plain `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        Backend.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // setup() runs the activity through create, start, resume and visible, so the decor view
        // is laid out with a size before it is drawn.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Backend on " + Backend.BASE_URL + ", screen of " + activity.getClass().getName() + ":");
        printTexts(decor);

        // The bitmap takes the size of the laid-out decor view; PNG is lossless, so the quality
        // argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot (" + bitmap.getWidth() + "x" + bitmap.getHeight() + "): " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are not shown are skipped together with their children, so only what is on
        // screen gets printed.
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as EditText and Button are printed without looking at their
        // children; only other view groups are walked into.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
