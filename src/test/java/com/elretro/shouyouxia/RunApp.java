/*
 * Runs the app once under Robolectric and reports its first real screen. It starts the backend and
 * lets the launcher pick the next activity, then builds that activity visibly. After waiting three
 * seconds for replies, it prints each shown text and saves a PNG of the window.
 */
package com.elretro.shouyouxia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretro.shouyouxia.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would here (README: mvn -q test -Dtest=RunApp): the backend replacement, then the
 * launcher, then the screen it opens, whose visible texts are printed with the path of its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        BackendRule.start();
        Intent next = shadowOf(Robolectric.setupActivity(LauncherActivity.class)).getNextStartedActivity();
        // The class comes from the launcher's intent, so whichever screen it chooses is built with
        // that same intent and its extras.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        final long until = System.currentTimeMillis() + 3000;
        // Used as a pause: the condition only turns true after the 3 s mark, and each pass idles
        // the main looper so replies get delivered; the 10 s limit is never reached first.
        BackendRule.waitFor(() -> System.currentTimeMillis() > until, 10000);

        System.out.println("first screen: " + screen.getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen.getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /**
     * Depth-first walk in which a hidden view cuts off its whole subtree. Buttons are TextViews,
     * so their labels print too, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
