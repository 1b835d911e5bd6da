/*
 * Changes the logged-in user's password after the user re-enters their phone number and their old
 * and new passwords. The next-step button runs isAllInformatCorrect, and only when that passes
 * does changePassword send HTTP_MODIFY_PASSWORD with both passwords passed through Util.md5Util.
 * onResponse then stores the returned user, shows a toast and finishes with RESULT_OK. The
 * processed new password is kept in a field between the request and its reply.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

public class ChangePasswordActivity extends Activity implements ServiceListener
{
	private EditText etPhoneNum;
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etConfirmedPassword;
	
	private CustomProgress customProgress;

	// 服务类
	private UserInfoService userInfoService;
	
	/**
	 * Util.md5Util result for the new password. It is set in changePassword and handed to
	 * User.parseUserObject when the reply arrives.
	 */
	private String password;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirmedPassword = (EditText) findViewById(R.id.etConfirmedPassword);
		
		customProgress = new CustomProgress(this);
		
		View tvChangePasswordNextStep = findViewById(R.id.tvChangePasswordNextStep);
		tvChangePasswordNextStep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isAllInformatCorrect()){
					changePassword();
				}
				
			}
		});
				
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows one toast and returns false.
	 * The order is: phone empty or malformed, phone not the current user's, old password, new
	 * password, then confirmation mismatch. The phone must equal the logged-in user's phone
	 * exactly as a string.
	 */
	private boolean isAllInformatCorrect(){
		
		if(TextUtils.isEmpty(etPhoneNum.getText().toString()) || !InputValidate.is_phone_number_valid(etPhoneNum.getText().toString())){
			Toast.show(this, getString(R.string.incorrect_phone_number_format));
		}
		else {
			if(!etPhoneNum.getText().toString().equals(ShouYouXiaApplication.getCurrentUser().getPhone())){
				Toast.show(this, getString(R.string.incorrect_phone_number));
			}
			else
				if(TextUtils.isEmpty(etOldPassword.getText().toString()) || !InputValidate.is_valid_password(etOldPassword.getText().toString())){
					Toast.show(this, getString(R.string.incorrect_password_format));
				}
				else if(TextUtils.isEmpty(etNewPassword.getText().toString()) || !InputValidate.is_valid_password(etNewPassword.getText().toString())){
					Toast.show(this, getString(R.string.incorrect_password_format));
				}
				else {
					if(!etConfirmedPassword.getText().toString().equals(etNewPassword.getText().toString())){
						Toast.show(this, getString(R.string.password_mismatch));
					}
					else 
						return true;
				}
		}
		
		return false;
	}
	
	private void changePassword(){
		
		if (userInfoService == null)
		{
			userInfoService = UserInfoService.getInstance(this);
		}
		
		// Shown before the request and dismissed at the top of onResponse, whatever the outcome.
		customProgress.show(false);
		
		password = Util.md5Util(etNewPassword.getText().toString());
		String oldPassword = Util.md5Util(etOldPassword.getText().toString());
		userInfoService.modify_password(RequestCode.HTTP_MODIFY_PASSWORD, ShouYouXiaApplication.getCurrentUser().getId(), oldPassword, password);
		
	}

	@Override
	public void onResponse(int messageCode, Status status, String data)
	{
		if(customProgress.isShowing())
			customProgress.dismiss();
		
		// Any nonzero state is an error handed to ErrorCodeMapping. The activity stays open so the
		// user can try again.
		if (!(status.getState() == 0))
		{
			ErrorCodeMapping.map(this, status);
		}
		else
		{
			if (messageCode == RequestCode.HTTP_MODIFY_PASSWORD)
			{
				User.parseUserObject(data, password, true);
				
				Toast.show(this, getString(R.string.change_password_succeed));
				
				setResult(RESULT_OK);
				finish();	
			}
			else
			{
				// Replies with any other request code are only logged, and the activity stays
				// open.
				Log.info(getClass(), "onResponse unknown message comes " + messageCode);
			}
		}

	}
}
