/*
 * Moves the logged-in account to a new phone number in two server steps, with a countdown between
 * code requests. The fetch button validates the form and sends HTTP_RESET_PHONE_VALIDATION for the
 * new number. It then starts a TimeCount that keeps the button disabled and shows the remaining
 * seconds. The next-step button validates the form plus the code and sends HTTP_RESET_PHONE with
 * the old phone, the password passed through Util.md5Util, the new phone and the code. onResponse
 * records the SMS time after the first step; after the second it stores the returned user and
 * finishes with RESULT_OK.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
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
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.User;

public class ChangePhoneNumActivity extends Activity implements ServiceListener
{
	private EditText etOldPhone;
	private EditText etPassword;
	private EditText etNewPhone;
	private EditText etValidationCode;
	private TextView tvFetchPassword;

	private CustomProgress customProgress;
	private TimeCount timeCount;
	/**
	 * Countdown length in milliseconds, read from the sms_resend_interval integer resource in
	 * onCreate. TimeCount ticks once per second across it.
	 */
	private long TIME_INTERVAL;

	// 服务类
	private UserInfoService userInfoService;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_num);

		TIME_INTERVAL = getResources().getInteger(R.integer.sms_resend_interval);
		
		etOldPhone = (EditText) findViewById(R.id.etOldPhone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etNewPhone = (EditText) findViewById(R.id.etNewPhone);
		etValidationCode = (EditText) findViewById(R.id.etValidationCode);

		customProgress = new CustomProgress(this);
		
		tvFetchPassword = (TextView) findViewById(R.id.tvFetchPassword);
		tvFetchPassword.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{				
				// The new number is checked first so that an empty or malformed one gets the
				// format message. isAllInformationCorrect repeats this check among its others.
				if(TextUtils.isEmpty(etNewPhone.getText()) || !InputValidate.is_phone_number_valid(etNewPhone.getText().toString()))
				{
					Toast.show(ChangePhoneNumActivity.this, getString(R.string.incorrect_phone_number_format));
					return;
				}
				
				if (isAllInformationCorrect())
				{
					
					sendResetPhoneValidation();
					
					// 倒计时结束后可以再次发送短信
					timeCount = new TimeCount(TIME_INTERVAL, 1000);
					// The label is set to the full interval at once because the first onTick comes
					// a moment later. This also makes the button unclickable, so no second timer
					// starts while one runs. The countdown does not wait for the reply, so a
					// failed request still locks the button until the countdown ends.
					set_tvFetchPassword(TIME_INTERVAL);
					timeCount.start();
				}
			}		
		});
		
		View tvResetPhoneNumNextStep = findViewById(R.id.tvResetPhoneNumNextStep);
		tvResetPhoneNumNextStep.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// isAllInformationCorrect函数中会判断手机号和密码是否合法
				if (isAllInformationCorrect())
				{
					// The code is checked only after the rest of the form passes, so form errors
					// are reported first.
					if (TextUtils.isEmpty(etValidationCode.getText().toString()) || !InputValidate.is_valid_validation_code(etValidationCode.getText().toString()))
					{
						Toast.show(ChangePhoneNumActivity.this, getString(R.string.incorrect_validation_code));
						return;
					}

					
					sendResetPhone();
					
				}
			}
		});
	}

	// 设置获取验证码文字显示
	private void set_tvFetchPassword(long millisUntilFinish)
	{
		// Zero, sent by onFinish, restores the send label and makes the button clickable. Any
		// other value disables it and shows whole seconds; e.g. 59998 ms left shows 59 by integer
		// division.
		if (millisUntilFinish == 0)
		{
			tvFetchPassword.setText(this.getResources().getString(R.string.send_validation_code));
			tvFetchPassword.setClickable(true);
		}
		else
		{
			tvFetchPassword.setClickable(false);
			tvFetchPassword.setText(String.format(getString(R.string.resend_validation_code),millisUntilFinish / 1000));
		}
	}
	
	private void sendResetPhoneValidation(){
		
		if (userInfoService == null)
		{
			userInfoService = UserInfoService.getInstance(this);
		}

		customProgress.show(false);
		userInfoService.reset_phone_validation(RequestCode.HTTP_RESET_PHONE_VALIDATION, etNewPhone.getText().toString());
	}
	
	private void sendResetPhone(){
		if (userInfoService == null)
		{
			userInfoService = UserInfoService.getInstance(this);
		}

		customProgress.show(false);
		
		userInfoService.reset_phone(RequestCode.HTTP_RESET_PHONE, etOldPhone.getText().toString(), Util.md5Util(etPassword.getText().toString()), etNewPhone.getText().toString(), etValidationCode.getText().toString());
	}
	

	@Override
	public void onResponse(int messageCode, Status status, String data)
	{
		if(customProgress.isShowing())
			customProgress.dismiss();
		
		// State 92 on the validation request gets its own toast and skips ErrorCodeMapping. The
		// same state on any other request goes through the generic mapping.
		if(status.getState() == 92 && messageCode == RequestCode.HTTP_RESET_PHONE_VALIDATION)
		{
			Toast.show(this, getString(R.string.send_validation_code_frequently));
		}
		else if (!(status.getState() == 0))
		{
			ErrorCodeMapping.map(this, status);
		}
		else
		{
			if(messageCode == RequestCode.HTTP_RESET_PHONE_VALIDATION)
			{
				// The send time is stamped on the current user, and the user is then stored again
				// through setUser.
				User user = ShouYouXiaApplication.getCurrentUser();
				user.setLastSMSTime();
				ShouYouXiaApplication.setUser(user);
				
				Toast.show(this, getString(R.string.validation_code_sent));
			}
			else if(messageCode == RequestCode.HTTP_RESET_PHONE)
			{
				Toast.show(this, getString(R.string.change_phone_succeed));
				User.parseUserObject(data, true);
				
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				Log.info(getClass(), "onResponse unknown message comes " + messageCode);
			}
		}

	}
	
	/**
	 * Stops at the first failing check, showing one toast and returning false. The order is: old
	 * phone empty, old phone not the logged-in user's, old and new phones equal, old phone format,
	 * password empty or invalid, then new phone empty or invalid.
	 */
	private boolean isAllInformationCorrect()
	{
		if(TextUtils.isEmpty(etOldPhone.getText().toString()))
		{
			Toast.show(this, "请输入旧的手机号码");
		}
		else if(!etOldPhone.getText().toString().equals(ShouYouXiaApplication.getCurrentUser().getPhone()))
		{
			Toast.show(this, getString(R.string.incorrect_phone_number));
		}
		else if(etOldPhone.getText().toString().equals(etNewPhone.getText().toString()))
		{
			Toast.show(this, getString(R.string.incorrect_phone_number));
		}
		else if(!InputValidate.is_phone_number_valid(etOldPhone.getText().toString()))
		{
			Toast.show(this, getString(R.string.incorrect_phone_number_format));
		}
		else if(TextUtils.isEmpty(etPassword.getText().toString()) || !InputValidate.is_valid_password(etPassword.getText().toString()))
		{
			Toast.show(this, getString(R.string.incorrect_password_format));
		}
		else if(TextUtils.isEmpty(etNewPhone.getText().toString()) || !InputValidate.is_phone_number_valid(etNewPhone.getText().toString()))
		{
			Toast.show(this, getString(R.string.incorrect_phone_number_format));
		}
		else
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * CountDownTimer that reports each second to set_tvFetchPassword and passes 0 when it
	 * finishes, which re-enables the fetch button.
	 */
	private class TimeCount extends CountDownTimer
	{

		private TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			set_tvFetchPassword(0);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			set_tvFetchPassword(millisUntilFinished);
		}
	}
	
	
}
