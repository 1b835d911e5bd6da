/*
 * Collects a phone number and password, validates them, hashes the password with Util.md5Util and
 * sends a login request through UserInfoService. The result comes back in onResponse. On success
 * it parses the user and an optional activity link, then logs into OpenIM, and either OpenIM
 * outcome ends in enterMain. The phoneNum and password fields are shared by login(),
 * handleLoginOtherDevice() and onResponse(), so both must be set before sendLoginMessage() runs.
 * cancelRequest() drops the service instance, and sendLoginMessage() fetches it again lazily. A
 * second back press within 2 seconds finishes the activity.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.InputValidate;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;

/**
 * 输入用户的手机号和密码来登录系统
 */
public class LoginActivity extends Activity implements ServiceListener
{
    /**
     * Clicking this view runs login(); it is the submit button of the form.
     */
    private TextView tvLoginRegisterNext;
    private TextView tvLoginRegister;
    private TextView tvLoginForgetPassword;
    private EditText etLoginPhoneNum;
    private EditText etLoginPassword;

    /**
     * Shown just before each login request and dismissed in onResponse, whatever the outcome.
     */
    private CustomProgress customProgress;
    /**
     * Fetched lazily in sendLoginMessage and set to null by cancelRequest once its pending
     * requests are cancelled, so the next send fetches a fresh reference.
     */
    private UserInfoService userInfoService;

    /**
     * Set either from the phone field by login() or from the current user by
     * handleLoginOtherDevice().
     */
    private String phoneNum; //手机号
    /**
     * Holds the MD5 digest when set by login(), or the current user's stored password when set by
     * handleLoginOtherDevice(); onResponse hands it to User.parseUserObject.
     */
    private String password; //密码
    /**
     * Activity link parsed from the login response and forwarded to MainActivity by enterMain only
     * when non-null.
     */
    private String activityUrl;
    /**
     * Starts at 0, so the first back press always shows the prompt: the current time minus 0 is
     * far above 2000.
     */
    private long exitTime = 0; // 上次按返回键的时间

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // True when the caller opened this screen because the session was taken over by another
        // device.
        boolean isLoginOtherDevice = getIntent().getBooleanExtra("shouyouxia.login.other.device", false);

        initView();

        etLoginPhoneNum.setText(getIntent().getStringExtra("shouyouxia.PhoneNumber"));
        customProgress = new CustomProgress(this);

        tvLoginRegisterNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                login();
            }
        });

        tvLoginRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //跳转到新用户注册界面
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);

                // The phone number is passed on only when it is well formed, so the next screen is
                // never prefilled with malformed text.
                String phoneNumber = etLoginPhoneNum.getText().toString();
                if (InputValidate.is_phone_number_valid(phoneNumber))
                {
                    intent.putExtra("shouyouxia.PhoneNumber", etLoginPhoneNum.getText().toString());
                }
                // A pending login response would otherwise still reach onResponse and jump to
                // MainActivity while the user is on the registration screen.
                cancelRequest();
                startActivity(intent);
            }
        });

        tvLoginForgetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //跳转到找回密码界面
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);

                String phoneNumber = etLoginPhoneNum.getText().toString();
                if (InputValidate.is_phone_number_valid(phoneNumber))
                {
                    intent.putExtra("shouyouxia.PhoneNumber", etLoginPhoneNum.getText().toString());
                }
                // Cancelled for the same reason as in the register handler: a late login response
                // must not navigate away from the password recovery screen.
                cancelRequest();
                startActivity(intent);
            }
        });

        if (isLoginOtherDevice)
        {
            // The popup uses etLoginPassword as its anchor, which is not attached to a window
            // during onCreate; the 500 ms delay shows it after the layout is on screen.
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    handleLoginOtherDevice();
                }
            }, 500);
        }

    }


    /**
     * 初始化控件
     */
    private void initView()
    {
        etLoginPhoneNum = (EditText) findViewById(R.id.etLoginPhoneNum);
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
        tvLoginRegisterNext = (TextView) findViewById(R.id.tvLoginRegisterNext);
        tvLoginRegister = (TextView) findViewById(R.id.tvLoginRegister);
        tvLoginForgetPassword = (TextView) findViewById(R.id.tvLoginForgetPassword);
    }

    /**
     * 设置用于登录的手机号和密码，
     * 调用sendLoginMessage()方法发送登录请求
     */
    private void login()
    {
        // Checks run in order, phone first and then password, so only the first failing check is
        // reported.
        if (!InputValidate.is_phone_number_valid(etLoginPhoneNum.getText().toString()))
        {
            Toast.show(this, getResources().getString(R.string.incorrect_phone_number_format));
        } else if (!InputValidate.is_valid_password(etLoginPassword.getText().toString()))
        {
            Toast.show(this, getResources().getString(R.string.incorrect_password_format));
        } else
        {
            phoneNum = etLoginPhoneNum.getText().toString();
            // Only the digest is kept and sent; the same value is later stored with the parsed
            // user.
            password = Util.md5Util(etLoginPassword.getText().toString());

            sendLoginMessage();
        }
    }

    /**
     * 接收UserInfoService发送回来的消息
     *
     * @param messageId
     * @param status
     * @param resultMessage
     */
    @Override
    public void onResponse(int messageId, Status status, String resultMessage)
    {
        if (customProgress.isShowing())
        {
            customProgress.dismiss();
        }

        // Any non-zero state counts as failure, and ErrorCodeMapping decides what to show the
        // user.
        if (status.getState() != 0)
        {
            ErrorCodeMapping.map(this, status);
        } else if (messageId == RequestCode.HTTP_LOGIN)  //登陆服务
        {
            User.parseUserObject(resultMessage, password, true);
            // May yield null when the response carries no activity; enterMain then adds no extra.
            activityUrl = com.elretro.shouyouxia.model.Activity.parseActivityObject(resultMessage);
            loginOpenIM();


        } else
        {
            Log.info(getClass(), "onResponse unknown message comes " + messageId);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Both the down and up events of back are consumed, but only the first down event
            // (repeat count 0) counts, so holding the key cannot trigger the exit.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
                exitApp();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 一次提示，两次退出整个应用程序
     */
    private void exitApp()
    {
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - exitTime) > 2000)
        {

            Toast.show(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else
        {
            // Pending requests are cancelled first so that no response arrives for a finished
            // activity.
            cancelRequest();
            finish();
        }
    }

    /**
     * 发送登陆的请求
     */
    private void sendLoginMessage()
    {
        if (userInfoService == null)
        {
            userInfoService = UserInfoService.getInstance(LoginActivity.this);
        }

        // Shown before the request goes out so that onResponse always finds a dialog to dismiss.
        customProgress.show(false);
        userInfoService.login(RequestCode.HTTP_LOGIN, phoneNum, password);
    }

    private void cancelRequest()
    {
        if (userInfoService != null)
        {
            userInfoService.cancel_all_request();
            userInfoService = null;
        }

    }

    /**
     * 当用户在其他设备上登录的时候，弹出窗口提示
     */
    private void handleLoginOtherDevice()
    {
        final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this, getString(R.string.login_other_device), 0.7f);
        User user = ShouYouXiaApplication.getCurrentUser();
        // Reuses the taken-over user's stored credentials, so confirming resends the login without
        // retyping; only the phone is put in the form.
        phoneNum = user.getPhone();
        password = user.getPassword();
        etLoginPhoneNum.setText(phoneNum);

        questionAnswerPopupWindow.showAtLocation(etLoginPassword, Gravity.CENTER, 0, 0);
        questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener()
        {
            @Override
            public void onCancel()
            {
                questionAnswerPopupWindow.dismiss();
            }

            @Override
            public void onConfirm()
            {
                questionAnswerPopupWindow.dismiss();
                // Confirm resends the login with those credentials; cancel only closes the popup
                // and leaves the form usable.
                sendLoginMessage();
            }
        });
    }


    /**
     * 连接OpenIM服务
     */
    private void loginOpenIM()
    {
        User user = ShouYouXiaApplication.getCurrentUser();
        // The IM kit instance is keyed by the logged-in user's id.
        YWIMKit mIMKit = YWAPI.getIMKitInstance(user.getId(), "YOUR_OPENIM_APP_KEY");
        IYWLoginService loginService = mIMKit.getLoginService();

        // The id and password come from the user that parseUserObject just stored.
        YWLoginParam loginParam = YWLoginParam.createLoginParam(user.getId(), user.getPassword());
        loginService.login(loginParam, new IWxCallback()
        {
            @Override
            public void onSuccess(Object... arg0)
            {
                // Records the IM outcome in the SystemProperty preferences for other screens to
                // read; apply() writes in the background.
                SharedPreferences.Editor editor = getSharedPreferences("SystemProperty", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isOpenIMLogin", true);
                editor.apply();
                enterMain();
            }

            @Override
            public void onProgress(int arg0)
            {

            }

            @Override
            public void onError(int errCode, String description)
            {
                Log.info(LoginActivity.class, "failed to login the open im with error " + description);
                SharedPreferences.Editor editor = getSharedPreferences("SystemProperty", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isOpenIMLogin", false);
                editor.apply();
                // An IM failure does not block the app; the user still reaches the main screen,
                // with the flag set to false.
                enterMain();
            }
        });
    }


    private void enterMain()
    {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        if (activityUrl != null)
        {  //若存在活动，则将活动连接带入
            intent.putExtra("shouyouxia.activity", activityUrl);
        }

        // Drops the service reference before leaving, as the activity is about to finish.
        cancelRequest();

        startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from MainActivity cannot
        // return here.
        LoginActivity.this.finish();
        // Must follow startActivity and finish to replace the default transition with the slide
        // animations.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }
}
