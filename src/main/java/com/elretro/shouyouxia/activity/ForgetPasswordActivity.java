/*
 * Resets a forgotten password in two steps inside one layout. The first section takes the phone
 * number and an SMS code; the second takes the new password twice. The send-code button is
 * disabled by a countdown whose start comes from the last SMS time stored on the current user, so
 * the wait carries over when the screen is reopened. Submitting hashes the password and sends it
 * with the phone and code. Success opens the login screen with the phone filled in, while some
 * server errors slide the view back to the first section.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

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
import com.elretro.shouyouxia.lib.TimeCountDown;
import com.elretro.shouyouxia.lib.TimeCountDown.TimeCountDownListener;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.User;

public class ForgetPasswordActivity extends Activity implements ServiceListener, OnClickListener, TimeCountDownListener {
	
	private UserInfoService userInfoService;
	private CustomProgress customProgress;

	private TimeCountDown timeCountDown; 
	/**
	 * Resend wait in milliseconds, read from an integer resource. It is both the countdown length
	 * and, divided by 1000, the seconds shown on the button.
	 */
	private long TIME_INTERVAL;
	
	private View llValidationSection;
	private View llPasswordSection;
	
	private EditText etRegisterPhoneNumPhoneNum;
	private EditText etValidationCode;
	private TextView tvSendValidate;
	private View tvValidateNextStep;
	private EditText etPassword;
	private EditText etConfirmedPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_phone_num);
		
		llValidationSection = findViewById(R.id.llValidationSection);
		llPasswordSection = findViewById(R.id.llPasswordSection);
		
		etRegisterPhoneNumPhoneNum = (EditText) findViewById(R.id.etRegisterPhoneNumPhoneNum);
		etValidationCode = (EditText) findViewById(R.id.etValidationCode);
		tvSendValidate = (TextView) findViewById(R.id.tvSendValidate);
		tvValidateNextStep = findViewById(R.id.tvValidateNextStep);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirmedPassword = (EditText) findViewById(R.id.etConfirmedPassword);
		View tvSubmitPassword = findViewById(R.id.tvSubmitPassword);
		
		tvValidateNextStep.setOnClickListener(this);
		
		tvSubmitPassword.setOnClickListener(this);
		tvSendValidate.setOnClickListener(this);
		
		
		// 设置等待时间
		TIME_INTERVAL = getResources().getInteger(R.integer.sms_resend_interval);
		
		customProgress = new CustomProgress(this);
		
		// 初始化获取验证码的等待时间
		User user = ShouYouXiaApplication.getCurrentUser();
		// -1 means no code has been sent yet. Example with a 60000 ms interval and the last SMS
		// 15000 ms ago: restTime is 45000, a countdown of 45000 ticking every 1000 starts, and the
		// button reads 45 seconds.
		if (user.getLastSMSTime() == -1) {
			setTvSendValidate(0);
		} else {
			long restTime = TIME_INTERVAL - (System.currentTimeMillis() - user.getLastSMSTime());
			if (restTime <= 0) {
				setTvSendValidate(0);
			} else {
				timeCountDown = new TimeCountDown(restTime, 1000, this);
				setTvSendValidate(restTime);
				timeCountDown.start();
				
			}
		}
		
		// 初始的时候显示其中的一个
		llPasswordSection.setVisibility(View.INVISIBLE);
		// Both sections start hidden so that showValidationSection can make its section visible
		// and slide it in.
		llValidationSection.setVisibility(View.INVISIBLE);
		showValidationSection();
	}

	@Override
	public void onClick(View v) {
		if (v == tvSendValidate) {
			if (!InputValidate.is_phone_number_valid(etRegisterPhoneNumPhoneNum.getText().toString())) {
				Toast.show(ForgetPasswordActivity.this, getResources().getString(R.string.incorrect_phone_number_format));
			} else {
				reset_validate(etRegisterPhoneNumPhoneNum.getText().toString());
			}
		} else if (v == tvValidateNextStep) {
			// Only the code's format is checked here. The server checks the code itself when the
			// reset is sent.
			if (!InputValidate.is_phone_number_valid(etRegisterPhoneNumPhoneNum.getText().toString())) {
				Toast.show(ForgetPasswordActivity.this, getString(R.string.incorrect_phone_number_format));
			} else if (!InputValidate.is_valid_validation_code(etValidationCode.getText().toString())) {
				Toast.show(ForgetPasswordActivity.this, getString(R.string.incorrect_validation_code));
			} else {
				showPasswordSection();
			}
		} else {
			if (!InputValidate.is_valid_password(etPassword.getText().toString())) {
				Toast.show(ForgetPasswordActivity.this, getString(R.string.incorrect_password_format));
			} else if (!etPassword.getText().toString().equals(etConfirmedPassword.getText().toString())) {
				Toast.show(ForgetPasswordActivity.this, getString(R.string.password_mismatch));
			} else {
				// The value from Util.md5Util, not the typed text, is what goes to the server.
				String password = Util.md5Util(etPassword.getText().toString());
				sendResetMessage(etRegisterPhoneNumPhoneNum.getText().toString(), etValidationCode.getText().toString(), password);
			}
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		setTvSendValidate(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		setTvSendValidate(0);
	}
	
	// 显示密码
	private void showPasswordSection() {
		llPasswordSection.setVisibility(View.VISIBLE);
		// Starts the section one section-height above the validation section's top, which is off
		// the top edge, and slides it down to its place over 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -llValidationSection.getTop() - llPasswordSection.getHeight(),
				Animation.ABSOLUTE, 0);
		translateAnimation.setDuration(500);
		llPasswordSection.startAnimation(translateAnimation);
		
		llValidationSection.setVisibility(View.INVISIBLE);
	}
	
	// 显示验证码填写部分
	private void showValidationSection() {
		
		// A top of 0 is taken to mean layout has not run yet, as when this is called from
		// onCreate. So it retries every 500 ms until the section has a position to animate from.
		if (llValidationSection.getTop() == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showValidationSection();
				}
			}, 500);
		} else {
			llValidationSection.setVisibility(View.VISIBLE);
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -llValidationSection.getTop() - llValidationSection.getHeight(),
					Animation.ABSOLUTE, 0);
			translateAnimation.setDuration(500);
			llValidationSection.startAnimation(translateAnimation);
			
			llPasswordSection.setVisibility(View.INVISIBLE);
			
			// Clears the code and both passwords so going back to the first step starts with empty
			// fields; the phone number is kept.
			etValidationCode.setText("");
			etPassword.setText("");
			etConfirmedPassword.setText("");
		}
		
	}
	
	/**
	 * 设置发送验证码界面的时间显示
	 */
	private void setTvSendValidate(long restTime) {

		// Zero re-enables the button. Any other value disables it and shows whole seconds, so
		// 45999 ms reads as 45.
		if (restTime == 0) {
			tvSendValidate.setText(getResources().getString(R.string.send_validation_code));
			tvSendValidate.setClickable(true);
		} else {
			tvSendValidate.setClickable(false);
			String hint = String.format(getString(R.string.resend_validation_code), restTime / 1000);
			tvSendValidate.setText(hint);
		}
	
	}
	

	/**
	 * 发送获取重置密码验证码消息
	 */
	private void reset_validate(String phoneNum) {
		
		if (userInfoService == null) {
			userInfoService = UserInfoService.getInstance(this);
		}
		
		customProgress.show(false);
		
		// The countdown starts before the request is sent and runs whatever the server answers.
		timeCountDown = new TimeCountDown(TIME_INTERVAL, 1000, this);
		timeCountDown.start();
		setTvSendValidate(TIME_INTERVAL);
		userInfoService.reset_validate(RequestCode.HTTP_RESET_VALIDATION, phoneNum);
		User user = ShouYouXiaApplication.getCurrentUser();
		// Saves the send time through the application, which is what lets onCreate resume the
		// remaining wait on a later visit.
		user.setLastSMSTime();
		ShouYouXiaApplication.setUser(user);
	}
	
	/**
	 * 发送重设密码消息
	 */
	private void sendResetMessage(String phone, String validationCode, String password) {
		if (userInfoService == null) {
			userInfoService = UserInfoService.getInstance(this);
		}
		
		customProgress.show(false);
		userInfoService.reset(RequestCode.HTTP_RESET, phone, validationCode, password);
	}
	
	@Override
	public void onResponse(int requestCode, Status status, String data) {
		if (customProgress.isShowing()) {
			customProgress.dismiss();
		}
		
		// State 92 on a code request gets its own toast instead of the generic error mapping.
		if (status.getState() == 92 && requestCode == RequestCode.HTTP_RESET_VALIDATION) {
			// 获取验证码的时候发送
			Toast.show(ForgetPasswordActivity.this, getResources().getString(R.string.send_validation_code_frequently));
		} else if (status.getState() != 0) {
			ErrorCodeMapping.map(this, status);
			
			// 返回的时候返回到第一个部分
			if ((status.getState() == 5 || status.getState() == 10 || status.getState() == 11 || status.getState() == 12) && requestCode == RequestCode.HTTP_RESET) {
				showValidationSection();
			}
		} else if (requestCode == RequestCode.HTTP_RESET_VALIDATION) {
			Toast.show(ForgetPasswordActivity.this, String.format(getString(R.string.register_validation_hit), etRegisterPhoneNumPhoneNum.getText().toString()));
		} else {
			if (requestCode == RequestCode.HTTP_RESET) {
				// 重置成功
				User.parseUserObject(data, false);
				Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
				// The login screen receives the phone under the "shouyouxia.PhoneNumber" extra.
				intent.putExtra("shouyouxia.PhoneNumber", etRegisterPhoneNumPhoneNum.getText().toString());
				
				Toast.show(ForgetPasswordActivity.this, getResources().getString(R.string.reset_succeed));
				
				// Cancels outstanding requests so no later callback reaches this screen after
				// login opens.
				cancelRequest();
				startActivity(intent);
			}
			Log.info(getClass(), "onResponse unknown message comes " + requestCode);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer try to update this screen's button after it
		// is destroyed.
		if (timeCountDown != null) {
			timeCountDown.cancel();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Any pending request is cancelled first. Back then returns from the password step to the
		// code step and closes the screen only from the code step.
		cancelRequest();
		
		if (llPasswordSection.getVisibility() == View.VISIBLE) {
			showValidationSection();
		} else {
			super.onBackPressed();
		}
	}
	
	private void cancelRequest() {
		if (userInfoService != null) {
			if (customProgress.isShowing()) {
				customProgress.dismiss();
			}
			
			// Dropping the reference makes the next request create the service again through
			// getInstance.
			userInfoService.cancel_all_request();
			userInfoService = null;
		}
	}
}
