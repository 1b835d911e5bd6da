/*
 * Drives the launcher three times and checks where it routes: to the guide screen at first, to
 * login once the guide-seen flag is saved, and to the main screen once a current user is set.
 * State changed between calls is all that changes the result.
 */
package com.elretro.shouyouxia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.UserConstantTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Each call builds a fresh launcher through its lifecycle and returns the class name of the
     * first activity it started.
     */
    private String next() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesGuideFirstThenLoginThenSavedUserToMain() {
        assertEquals(GuideActivity.class.getName(), next());
        // The first launch also stores the display height in preference file "2" under key "2.1";
        // the default 0 makes a missing value fail the comparison.
        SharedPreferences screen = ShouYouXiaApplication.getInstance().getSharedPreferences("2", Context.MODE_PRIVATE);
        assertEquals(ShouYouXiaApplication.getInstance().getResources().getDisplayMetrics().heightPixels, screen.getInt("2.1", 0));

        BackendRule.waitForGameListVersion();
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setHasSeeGuideView(true);
        constant.save();
        assertEquals(LoginActivity.class.getName(), next());

        ShouYouXiaApplication.setUser(new User("u1", "13800000000", "pw", null));
        assertEquals(MainActivity.class.getName(), next());
    }
}
