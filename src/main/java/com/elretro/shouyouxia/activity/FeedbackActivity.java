/*
 * Collects feedback text and an optional contact phone, checks both, and sends them with the
 * current user's id to the feedback service. A blocking progress dialog stays up until the service
 * calls back into onResponse. A success state there shows a toast and closes the screen; any other
 * state is passed to the error-code mapper.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.feedback.FeedbackService;
import com.elretro.shouyouxia.lib.InputValidate;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.User;

/**
 * 反馈界面
 *
 */
public class FeedbackActivity extends Activity implements ServiceListener {

	private EditText etFeedbackContent;
	private EditText etContact;
	
	private FeedbackService feedbackService;
	private CustomProgress customProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		etFeedbackContent = (EditText) findViewById(R.id.etFeedbackContent);
		etContact = (EditText) findViewById(R.id.etContact);
		
		customProgress = new CustomProgress(this);
		
		View tvConfirm = findViewById(R.id.tvConfirm);
		tvConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 点击时检验所有输入是否正确
				if (isAllInformationCorrect()) {
					submitFeedback();
				}
			}
		});
	}

	/**
	 * Returns true only when the feedback text is non-empty and the contact is either empty or
	 * passes the phone check. Otherwise it shows one toast for the first failing rule.
	 */
	private boolean isAllInformationCorrect() {
		
		if (TextUtils.isEmpty(etFeedbackContent.getText())) {
			Toast.show(this, getString(R.string.feedback_hint));
		} else if (!TextUtils.isEmpty(etContact.getText()) && !InputValidate.is_phone_number_valid(etContact.getText().toString())) {
			Toast.show(this, getString(R.string.feedback_contact_incorrect));
		} else {
			return true;
		}
		
		return false;
	}
	
	private void submitFeedback() {
		User user = ShouYouXiaApplication.getCurrentUser();
		
		// An empty contact field falls back to the current user's stored phone, so this relies on
		// getCurrentUser returning a user.
		String phone = null;
		if (TextUtils.isEmpty(etContact.getText())) {
			phone = user.getPhone();
		} else {
			phone = etContact.getText().toString();
		}
		
		// The service is created on the first submit and kept for later submits from this screen.
		if (feedbackService == null) {
			feedbackService = FeedbackService.getInstance(this);
		}
		
		customProgress.show(false);
		feedbackService.submit(RequestCode.HTTP_FEEDBACK_SUBMIT, user.getId(), etFeedbackContent.getText().toString(), phone);
	}
	
	@Override
	public void onResponse(int requestCode, Status status, String data) {
		if (customProgress.isShowing()) {
			customProgress.dismiss();
		}
		
		// State 0 means success. Every other state goes to ErrorCodeMapping and the screen stays
		// open so the user can retry.
		if (status.getState() != 0) {
			
			ErrorCodeMapping.map(this, status);
		} else if (requestCode == RequestCode.HTTP_FEEDBACK_SUBMIT) {
			Toast.show(this, getString(R.string.feedback_submit_success));
			this.finish();
		} else {
			Log.info(getClass(), "onResponse unknown message comes " + requestCode);
		}
	}
}
