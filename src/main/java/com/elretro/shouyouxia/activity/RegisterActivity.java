/*
 * Runs a two-step phone registration screen: the user first enters a phone number and an SMS code,
 * then sets a password. Both requests go through UserInfoService, and their results come back in
 * onResponse. A TimeCountDown locks the resend button, and onCreate recomputes the time left from
 * the last SMS time stored on the current User, so the lock carries over when the screen is
 * reopened. A successful register parses the user and an optional activity URL, then logs into the
 * IM service; both the success and the error callbacks of that login continue to MainActivity.
 * Back from the password step returns to the validation step, and pending requests are cancelled
 * on back and before leaving.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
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
import com.elretro.shouyouxia.customview.FloatingScrollTextView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.InputValidate;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.TimeCountDown;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.User;

/**
 * Acts as its own click handler, countdown listener (onTick, onFinish) and service listener
 * (onResponse).
 */
public class RegisterActivity extends Activity implements View.OnClickListener, TimeCountDown.TimeCountDownListener, ServiceListener {

    /**
     * A new instance replaces this one on every send; it is set to null when a validation send
     * fails with state 2.
     */
    private TimeCountDown timeCountDown;
    private View llValidationSection;
    private EditText etRegisterPhoneNumPhoneNum;
    private TextView tvSendValidate;
    private View tvValidateNextStep;

    private View llPasswordSection;
    private EditText etPassword;
    private EditText etConfirmedPassword;
    private View tvSubmitPassword;

    private CheckBox cbUserProtocol;
    private View tvUserProtocol;
    private FloatingScrollTextView protocolView;

    private EditText etValidationCode;

    private UserInfoService userInfoService;

    private CustomProgress customProgress;
    /**
     * The resend lockout in milliseconds. It is compared with differences of
     * System.currentTimeMillis and divided by 1000 for display.
     */
    private long TIME_INTERVAL;

    /**
     * Filled from a successful register response and passed to MainActivity only when it is
     * non-null.
     */
    private String activityUrl;
    /**
     * Holds the Util.md5Util result for the entered password, kept so onResponse can hand it to
     * User.parseUserObject.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_phone_num);

        llValidationSection = findViewById(R.id.llValidationSection);
        llPasswordSection = findViewById(R.id.llPasswordSection);

        etRegisterPhoneNumPhoneNum = (EditText)findViewById(R.id.etRegisterPhoneNumPhoneNum);
        etValidationCode = (EditText)findViewById(R.id.etValidationCode);
        tvSendValidate = (TextView)findViewById(R.id.tvSendValidate);
        tvValidateNextStep = findViewById(R.id.tvValidateNextStep);

        etPassword = (EditText)findViewById(R.id.etPassword);
        etConfirmedPassword = (EditText)findViewById(R.id.etConfirmedPassword);
        tvSubmitPassword = findViewById(R.id.tvSubmitPassword);

        cbUserProtocol = (CheckBox)findViewById(R.id.cbUserProtocol);
        tvUserProtocol = findViewById(R.id.tvUserProtocol);

        tvValidateNextStep.setOnClickListener(this);
        tvSubmitPassword.setOnClickListener(this);
        tvSendValidate.setOnClickListener(this);
        tvUserProtocol.setOnClickListener(this);

        TIME_INTERVAL = getResources().getInteger(R.integer.sms_resend_interval);
        customProgress= new CustomProgress(this);

        User user = ShouYouXiaApplication.getCurrentUser();

        // A last SMS time of -1 means no send is pending, so the button is enabled at once.
        if (user.getLastSMSTime() == -1) {
            // 清除倒计时
            setTvSendValidate(0);
        } else {
            // For example, with a 60000 ms interval and a send 45000 ms ago, restTime = 60000 -
            // 45000 = 15000, so the countdown resumes for the remaining 15 s instead of a full
            // interval.
            long restTime = TIME_INTERVAL - (System.currentTimeMillis() - user.getLastSMSTime());

            // A send older than the interval gives zero or less, which unlocks the button.
            if (restTime <= 0) {
                setTvSendValidate(0);
            } else {
                timeCountDown = new TimeCountDown(restTime, 1000, this);
                setTvSendValidate(restTime);
                timeCountDown.start();
            }
        }

        //设置开始状态
        llPasswordSection.setVisibility(View.INVISIBLE);
        // Both sections start hidden; showValidationSection then reveals the validation section
        // once layout has given it a position.
        llValidationSection.setVisibility(View.INVISIBLE);

        showValidationSection();

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Each tick relabels the button with the whole seconds left.
        setTvSendValidate(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        setTvSendValidate(0);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. The final else treats any other view as tvSubmitPassword,
        // the only other view given this listener.
        if (v == tvSendValidate) {
            //执行发送验证码操作
            if (!InputValidate.is_phone_number_valid(etRegisterPhoneNumPhoneNum.getText().toString())) {
                Toast.show(this, getResources().getString(R.string.incorrect_phone_number_format));
            } else {
                sendRegisterValidationMessage(etRegisterPhoneNumPhoneNum.getText().toString());
            }
        } else if (v == tvValidateNextStep){
            //进入下一步操作
            if (!InputValidate.is_phone_number_valid(etRegisterPhoneNumPhoneNum.getText().toString())) {
                // The code is checked only for format here; whether it matches is left to the
                // server at register time.
                Toast.show(this, getString(R.string.incorrect_phone_number_format));
            } else if (!InputValidate.is_valid_validation_code(etValidationCode.getText().toString())) {
                Toast.show(this, getString(R.string.incorrect_validation_code));
            } else if (!cbUserProtocol.isChecked()) {
                Toast.show(this, getString(R.string.read_user_protocol));
            } else {

                // 跳入设置密码界面
                showPasswordSection();
            }

        } else if (v == tvUserProtocol) {
            // 执行具体的展示操作
            if (protocolView == null) {
                // Created on the first tap and reused on later taps.
                protocolView = new FloatingScrollTextView(this, R.string.protocol_title, R.string.protocol_content, true);
            }
            protocolView.showAtLocation(tvUserProtocol, Gravity.CENTER, 0, 0);
        } else {
            // 执行注册操作
            if (!InputValidate.is_valid_password(etPassword.getText().toString())) {
                // Checks run in order (format, confirmation match, protocol box), and only the
                // first failure is shown.
                Toast.show(this, getString(R.string.incorrect_password_format));
            } else if (!etPassword.getText().toString().equals(etConfirmedPassword.getText().toString())) {
                Toast.show(this, getString(R.string.password_mismatch));
            } else if (!cbUserProtocol.isChecked()){
                Toast.show(this, getString(R.string.read_user_protocol));
            } else {
                // 如果都正常了，那么尝试着向服务器发送注册请求
                password = Util.md5Util(etPassword.getText().toString());

                // The phone and code fields still hold the step-one input, because
                // showPasswordSection does not clear them.
                sendRegisterMessage(etRegisterPhoneNumPhoneNum.getText().toString(), password, etValidationCode.getText().toString());
            }
        }
    }

    /**
     * Reveals the password section with a 500 ms slide down from above, then hides the validation
     * section.
     */
    private void showPasswordSection() {

        // 展示 密码设置 模块
        llPasswordSection.setVisibility(View.VISIBLE);
        // The start offset places the section fully above the validation section's top. For
        // example, with a top of 200 px and a height of 300 px, it starts at y = -500 and slides
        // to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                                                    - llValidationSection.getTop() - llPasswordSection.getHeight(), 0);

        translateAnimation.setDuration(500);

        llPasswordSection.startAnimation(translateAnimation);

        // 消除验证模块
        llValidationSection.setVisibility(View.INVISIBLE);
    }

    /**
     * getTop() reads 0 before layout, so the method re-posts itself every 500 ms until a nonzero
     * top appears, then slides the validation section in like showPasswordSection does.
     */
    private void showValidationSection() {

        Log.debug(getClass(), llValidationSection.getTop() + " ");

        if (llValidationSection.getTop() == 0) {
            // 之前之前没有测量过，因此等待 0.5 秒，之后再显示出来
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showValidationSection();
                }
            }, 500);
        } else {
            // 展示 验证码 模块
            llValidationSection.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                    - llValidationSection.getTop() - llValidationSection.getHeight(), 0);

            translateAnimation.setDuration(500);

            llValidationSection.startAnimation(translateAnimation);

            // 消除 密码修改 模块
            llPasswordSection.setVisibility(View.INVISIBLE);

            // Clearing the code and both passwords means a return from the password step always
            // needs a fresh code entry.
            etValidationCode.setText("");

            etPassword.setText("");
            etConfirmedPassword.setText("");
        }
    }


    /**
     * A restTime of 0 enables the button with the send label. Any other value disables it and
     * shows restTime / 1000 whole seconds, so 15999 ms shows 15.
     */
    private void setTvSendValidate(long restTime) {

        if (restTime == 0) {
            //显示发送的超链接
            tvSendValidate.setText(getResources().getString(R.string.send_validation_code));
            // 能够重新发送短信，重新接收验证码
            tvSendValidate.setClickable(true);
        } else {
            //显示时间倒计时，并且不能够进行超链接
            tvSendValidate.setClickable(false);
            String hint = String.format(getString(R.string.resend_validation_code),  restTime / 1000);
            tvSendValidate.setText(hint);
        }
    }


    /**
     * The countdown starts and the send time is saved before the server answers, so the button
     * locks at once; onResponse undoes this on failure.
     */
    private void sendRegisterValidationMessage(String phone) {
        if (userInfoService == null) {
            // Fetched lazily because cancelRequest sets the reference to null.
            userInfoService = UserInfoService.getInstance(this);
        }

        customProgress.show(false);

        timeCountDown = new TimeCountDown(TIME_INTERVAL, 1000,this);
        timeCountDown.start();

        setTvSendValidate(TIME_INTERVAL);

        userInfoService.register_validate(RequestCode.HTTP_REGISTER_VALIDATION, phone);

        // Recording the send time on the shared user lets onCreate resume the countdown after the
        // screen is reopened.
        User user = ShouYouXiaApplication.getCurrentUser();
        user.setLastSMSTime();
        ShouYouXiaApplication.setUser(user);
    }

    /**
     * Sends the phone, code and password digest as one register request; the reply arrives in
     * onResponse under RequestCode.HTTP_REGISTER.
     */
    private void sendRegisterMessage(String phoneNum, String password, String validationCode) {
        if (userInfoService == null) {
            userInfoService = UserInfoService.getInstance(this);
        }

        customProgress.show(false);

        userInfoService.register(RequestCode.HTTP_REGISTER, phoneNum, validationCode, password);
    }

    @Override
    public void onResponse(int requestCode, Status status, String data) {
        // The progress dialog is dismissed first, whatever the outcome.
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }

        // Checked before the generic failure branch, so state 92 on a validation request skips
        // ErrorCodeMapping and leaves the stored SMS time and countdown running.
        if (status.getState() == 92 && requestCode == RequestCode.HTTP_REGISTER_VALIDATION) {
            Toast.show(this, getResources().getString(R.string.send_validation_code_frequently));
        }
        else if (status.getState() == 0) {
            // 请求成功了
            if (requestCode == RequestCode.HTTP_REGISTER_VALIDATION) {
                // 向用户显示提示消息，请注意查收短信
                Toast.show(this, String.format(getString(R.string.register_validation_hit), etRegisterPhoneNumPhoneNum.getText().toString()));
            } else if (requestCode == RequestCode.HTTP_REGISTER) {
                //注册成功了
                User.parseUserObject(data, password, true);
                // Parsed after the user so both come from the same response; loginOpenIM then
                // reads the user set by parseUserObject.
                activityUrl = com.elretro.shouyouxia.model.Activity.parseActivityObject(data);

                loginOpenIM();
            } else {
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        }

        else {
            // Every other nonzero state lands here, for either request.
            ErrorCodeMapping.map(this, status);


            // Any failure clears the stored SMS time, so a reopened screen starts with the button
            // unlocked.
            User user = ShouYouXiaApplication.getCurrentUser();
            user.clearLastSMSTime();
            ShouYouXiaApplication.setUser(user);

            // Only state 2 on a validation request also stops the running countdown and unlocks
            // the button right away.
            if (status.getState() == 2 && requestCode == RequestCode.HTTP_REGISTER_VALIDATION) {
                // 如果验证码发送失败了, 那么清除所有的发送验证码计时
                timeCountDown.cancel();
                timeCountDown = null;
                setTvSendValidate(0);
            }


            // States 5, 10, 11 and 12 on a register request send the user back to step one, which
            // also clears the code and passwords.
            if ((status.getState() == 5 || status.
                    getState() == 10 ||
                    status.getState() == 11 ||
                    status.getState() == 12) && requestCode == RequestCode.HTTP_REGISTER) {
                // 出现不能注册的原因之一，那么提示用户重新输入电话号码，然后重新注册
                // 跳回 验证码 界面

                showValidationSection();

            }
        }


    }

    @Override
    public void onBackPressed() {
        // Requests are cancelled first, whichever step is showing.
        cancelRequest();

        if (llPasswordSection.getVisibility() == View.VISIBLE) {
            // 如果当前显示了密码设置界面，那么退回当前输入电话验证界面
            showValidationSection();
        } else {
            // 如果是第一个界面，输入电话号码界面，那么退回登录界面
            super.onBackPressed();
        }


    }

    /**
     * Does nothing if no service was obtained. Otherwise it dismisses the progress dialog, cancels
     * requests, and drops the reference so the next send fetches the service again.
     */
    private void cancelRequest() {
        if (userInfoService != null) {
            if (customProgress.isShowing()) {
                customProgress.dismiss();
            }

            userInfoService.cancel_all_request();
            userInfoService = null;
        }

    }

    /**
     * Opens MainActivity and finishes this screen, so back from main does not return to
     * registration.
     */
    private void enterMain() {
        Intent intent = new Intent(this, MainActivity.class);

        if (activityUrl != null) {
            intent.putExtra("shouyouxia.activity", activityUrl);
        }

        cancelRequest();  // 取消所有后台网络请求
        startActivity(intent);
        finish();
        // Called after startActivity and finish so the slide animations replace the default
        // transition.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    /**
     * Logs into the IM service with the id and password of the user that parseUserObject just set.
     */
    private void loginOpenIM() {
        User user = ShouYouXiaApplication.getCurrentUser();

        final YWIMKit mIMKit = YWAPI.getIMKitInstance(user.getId(), "YOUR_OPENIM_APP_KEY");

        IYWLoginService loginService = mIMKit.getLoginService();

        YWLoginParam loginParam = YWLoginParam.createLoginParam(user.getId(), user.getPassword());
        loginService.login(loginParam, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Both callbacks write isOpenIMLogin = true to the SystemProperty preferences and
                // enter main, so an IM login failure does not block registration.
                SharedPreferences sharedPreferences = getSharedPreferences("SystemProperty", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isOpenIMLogin", true);
                editor.apply();

                enterMain();
            }

            @Override
            public void onError(int code, String message) {
                SharedPreferences sharedPreferences = getSharedPreferences("SystemProperty", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isOpenIMLogin", true);  // 认为登录过第三方聊天产品
                editor.apply();

                enterMain();
            }

            @Override
            public void onProgress(int progress) {}
        });
    }

}
