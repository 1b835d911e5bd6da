package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.sqlite.UserConstantTable;

/**
 * The start screen: stores the screen's size for MainFragment's tabs, then opens the guide on the
 * first run, the main screen for a saved user, and login otherwise.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        getSharedPreferences("2", Context.MODE_PRIVATE).edit()
                .putInt("2.1", displayMetrics.heightPixels)
                .putInt("2.2", displayMetrics.widthPixels)
                .apply();

        Class<?> next;
        if (!UserConstantTable.userConstant().isHasSeeGuideView())
            next = GuideActivity.class;
        else if (ShouYouXiaApplication.getCurrentUser().getId() != null)
            next = MainActivity.class;
        else
            next = LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
