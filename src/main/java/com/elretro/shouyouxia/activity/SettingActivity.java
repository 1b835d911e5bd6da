/*
 * Runs the settings screen: it shows the app version and wires rows to clear the cache, send
 * feedback, show an about-us popup, rate the app in a store, and call an official number. Logging
 * out goes through a confirm popup that dims the window, deletes two account tables, and then
 * starts UnregisterUmessageFocusTask. That task's callback, onUnreigsterFinished, calls exit,
 * which cancels notifications, deletes the user table and restarts at LoginActivity in a cleared
 * task.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.FloatingScrollTextView;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.sqlite.DaiLianAccountTable;
import com.elretro.shouyouxia.sqlite.KaiJuAccountTable;
import com.elretro.shouyouxia.sqlite.UserTable;
import com.elretro.shouyouxia.task.UnregisterUmessageFocusTask;

public class SettingActivity extends Activity implements UnregisterUmessageFocusTask.UnregisterHandler{

    @Bind(R.id.phone)
    TextView phone;
    @Bind(R.id.ll_official_phone)
    LinearLayout llOfficialPhone;
    private FloatingScrollTextView floatingScrollTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Must come after setContentView so phone and llOfficialPhone resolve against this layout.
        ButterKnife.bind(this);

        TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
        tvVersion.setText(getVersion());

        View tvExit = findViewById(R.id.tvExit);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(SettingActivity.this, getString(R.string.setting_exit_warning),0.7f);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Dims the window behind the popup. The dismiss listener restores alpha 1, and it
                // runs on both cancel and confirm because both call dismiss.
                layoutParams.alpha = 0.4f;
                getWindow().setAttributes(layoutParams);

                questionAnswerPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();

                        //删掉数据库中的，第三方的账号信息
                        DaiLianAccountTable.deleteTable();

                        //删掉开聚账号密码信息
                        KaiJuAccountTable.deleteData();

                        // The activity is passed both as context and as UnregisterHandler, so the
                        // task's finish callback returns to onUnreigsterFinished here.
                        UnregisterUmessageFocusTask unregisterUmessageFocusTask = new UnregisterUmessageFocusTask(SettingActivity.this, ShouYouXiaApplication.getCurrentUser().getId(), SettingActivity.this);
                        unregisterUmessageFocusTask.execute();
                    }
                });
                questionAnswerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                        layoutParams.alpha = 1f;
                        getWindow().setAttributes(layoutParams);
                    }
                });
            }
        });


        View llClearCache = findViewById(R.id.llClearCache);
        llClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ClearCacheActivity.class);
                startActivity(intent);
            }
        });

        View llAboutUs = findViewById(R.id.llAboutUs);

        llAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出关于我们对话框
                floatingScrollTextView = new FloatingScrollTextView(SettingActivity.this, R.string.about_us_title, R.string.about_us_content, R.string.about_us_footer);
                floatingScrollTextView.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });

        View llFeedback = findViewById(R.id.llFeedback);

        llFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        View llMarkApp = findViewById(R.id.llMarkApp);
        llMarkApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                // startActivity would throw ActivityNotFoundException if nothing handles the
                // market URI, so the call is skipped and logged instead.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Log.info(getClass(), "no market can mark");
                }
            }
        });

	}

    /**
     * 获取应用版本号
     */
    private String getVersion() {
        // Returns "v" followed by versionName, or just "v" if the package lookup fails.
        String version = "v";

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version += info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    private void exit() {
        //关闭所有通知
        NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's notifications before the local user data is removed.
        manger.cancelAll();
        //删除本地数据库
        UserTable.deleteTable();
        //启动界面界面清空后重启
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login screen cannot
        // reach any earlier screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }


    @Override
    public void onBackPressed() {
        // Back first closes the about-us popup if it is showing, and leaves only when no popup is
        // open.
        if (floatingScrollTextView != null && floatingScrollTextView.isShowing()) {
            floatingScrollTextView.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    @OnClick(R.id.ll_official_phone)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_official_phone:

                Intent intent=new Intent();
                // ACTION_CALL places the call directly instead of opening the dialer for
                // confirmation.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:0000-00000000"));
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onUnreigsterFinished() {
        // Runs only after the unregister task finishes, so exit waits for it.
        exit();
    }
}
