/*
 * Drives the app's custom widgets under Robolectric and checks what they do: the grid password
 * entry, the date-time picker dialog, the pull-to-refresh list, the two-sided toggles and the
 * scaling edit text. Each test builds its widget directly, then feeds it input through real child
 * views, dialog buttons or dispatched touch events. Callbacks are recorded into one-element
 * arrays, because a lambda can only capture effectively final locals. Tests that attach a view
 * with setContentView idle the main looper before touching it, so that layout has run.
 */
package com.elretro.shouyouxia.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.DateTimePicker.TimePickerView;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshBase;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void passwordEntryReportsOnlyAFullPassword() {
        GridPasswordView view = new GridPasswordView(activity);
        final String[] full = new String[1];
        view.setOnPasswordChangedListener(password -> full[0] = password);
        // The test types into the view's first child, cast to EditText, so the listener fires
        // through the widget's own text handling.
        EditText input = (EditText) view.getChildAt(0);
        // Five digits is one short of the six that the later assertions expect, so no callback
        // should have fired yet.
        input.setText("12345");
        assertNull(full[0]);
        // Seven digits are typed, and the widget is expected to keep only the first six, so both
        // the listener and getPassWord see "123456".
        input.setText("1234567");
        assertEquals("123456", full[0]);
        assertEquals("123456", view.getPassWord());
    }

    @Test
    public void pickerHandsBackTheChosenTimeWithinItsRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2030, Calendar.MARCH, 4, 10, 15, 0);
        final Date[] chosen = new Date[1];
        TimePickerView picker = new TimePickerView(activity, TimePickerView.Type.ALL);
        // The range 2029 to 2031 contains the chosen year 2030, so the first submit should hand
        // back the set year and minute unchanged.
        picker.setRange(2029, 2031);
        picker.setTime(calendar.getTime());
        picker.setOnTimeSelectListener(date -> chosen[0] = date);
        picker.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickerSubmit).performClick();
        calendar.setTime(chosen[0]);
        assertEquals(2030, calendar.get(Calendar.YEAR));
        assertEquals(15, calendar.get(Calendar.MINUTE));

        // The range narrows to 2020 to 2025 without setting the time again, and the test expects
        // the year clamped to 2025 while the month stays March.
        picker.setRange(2020, 2025);
        picker.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickerSubmit).performClick();
        calendar.setTime(chosen[0]);
        assertEquals(2025, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
    }

    @Test
    public void pullToRefreshTellsStartFromEnd() {
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        activity.setContentView(list);
        // Idling runs pending layout, so the list has a size before the drags start.
        shadowOf(Looper.getMainLooper()).idle();
        final PullToRefreshBase.Mode[] mode = new PullToRefreshBase.Mode[1];
        // The listener records which end was pulled, as reported by getCurrentMode.
        list.setOnRefreshListener(refreshView -> mode[0] = refreshView.getCurrentMode());
        // Dragging from y 50 down to 400 pulls from the top; the later drag from 400 up to 50
        // pulls from the bottom.
        BackendRule.drag(list, 50, 400);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mode[0]);
        // Completing the refresh and idling again ends the current refresh, so the second drag can
        // start a new one.
        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        BackendRule.drag(list, 400, 50);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, mode[0]);
    }

    @Test
    public void togglesKeepTheTappedSideAndTheScrollingFieldTakesATapWithoutTheirHooks() {
        LeftRightButton toggle = new LeftRightButton(activity);
        toggle.findViewById(R.id.rbRight).performClick();
        assertEquals(LeftRightButton.LeftRightButtonState.RIGHT, toggle.getState());
        LeftRightYellowButton yellow = new LeftRightYellowButton(activity);
        yellow.findViewById(R.id.rbRight).performClick();
        assertEquals(LeftRightYellowButton.LeftRightYellowButtonState.RIGHT, yellow.getState());

        ScaleableEditText field = new ScaleableEditText(activity);
        activity.setContentView(field);
        shadowOf(Looper.getMainLooper()).idle();
        // Focus is cleared first, so the later assertTrue shows that the tap itself gave focus.
        field.clearFocus();
        assertFalse(field.isFocused());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing one downTime, make a single
        // tap.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(field.isFocused());
    }
}
