package com.elretro.shouyouxia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What the screen tests share: the main looper run, a screen built, a view's text, the popup and toast shown last. */
public final class Screens {
    private Screens() {
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by millis, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the screen the intent names, which must be of that type, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the right side of the screen's left/right switch and then the left, each fragment switch carried out at once. */
    public static void switchRightAndBack(Activity activity) {
        activity.findViewById(R.id.rbRight).performClick();
        activity.getFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.rbLeft).performClick();
        activity.getFragmentManager().executePendingTransactions();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static void waitToast(String text) {
        BackendRule.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    public static void waitToast(int id) {
        waitToast(string(id));
    }
}
