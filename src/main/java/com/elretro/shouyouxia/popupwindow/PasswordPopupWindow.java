/*
 * Asks for a six-cell password in a popup whose width is a given fraction of the screen width. The
 * constructor sizes the window and makes the password view's height equal one cell's width.
 * showAtLocation clears any earlier entry and dims the host activity, and dismiss reports a cancel
 * when the entry is not six characters long, then restores opacity. The context must be an
 * Activity because both steps cast it.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.customview.GridPasswordView.PasswordType;

public class PasswordPopupWindow extends PopupWindow {
	private Context context;
	private OnPasswordCancelListener onPasswordCancelListener;

	private GridPasswordView gpvPassword;
	private TextView gpvPasswordTitle;
	private Object Tag;
	
	public interface OnPasswordCancelListener{
		public void onPasswordCancel();
	}

	public PasswordPopupWindow(Context context, float percentage) {
		super(context);
		this.context = context;

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Despite its name, this is the popup's own width, the screen width times percentage.
		float screenWidth = windowManager.getDefaultDisplay().getWidth()
				* percentage;
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth((int) (windowManager.getDefaultDisplay().getWidth()
				* percentage));

		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popupwindow_anim_style);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.popup_window_white_background));

		View popupWindowView = LayoutInflater.from(context).inflate(
				R.layout.password_popup_window, null, true);

		gpvPassword = (GridPasswordView) popupWindowView
				.findViewById(R.id.gpvPassword);
		gpvPasswordTitle = (TextView) popupWindowView.findViewById(R.id.gpvPasswordTitle);
		float dimension = context.getResources().getDimension(
				R.dimen.gpv_margin_left_right);
		// six password cells share the width left between the side margins
		float gpvItemWidth = (screenWidth - 2 * dimension) / 6;
		android.view.ViewGroup.LayoutParams layoutParams = gpvPassword
				.getLayoutParams();
		// Making the height equal one cell width keeps each cell as tall as it is wide; a
		// 900-pixel popup with 30-pixel margins gives (900-60)/6 = 140.
		layoutParams.height = (int) gpvItemWidth;
		gpvPassword.setLayoutParams(layoutParams);

		setContentView(popupWindowView);
	}

	public void setPasswordChangedListener(
			GridPasswordView.OnPasswordChangedListener passwordChangedListener) {
		gpvPassword.setOnPasswordChangedListener(passwordChangedListener);
	}
	
	public void setOnPasswordCancelListener(
			OnPasswordCancelListener onPasswordCancelListener) {
		this.onPasswordCancelListener = onPasswordCancelListener;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Clearing after showing means each appearance starts with an empty entry.
		gpvPassword.clearPassword();
		WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow()
				.getAttributes();
		layoutParams.alpha = 0.4f;
		((Activity) context).getWindow().setAttributes(layoutParams);
	}

	@Override
	public void dismiss() {
		// Runs before the window closes, on any path that calls dismiss, so closing with an
		// incomplete entry counts as a cancel; a full six-character entry does not.
		if (gpvPassword.getPassWord().length() != 6 && onPasswordCancelListener != null) {
			onPasswordCancelListener.onPasswordCancel();
		}
		super.dismiss();
		WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow()
				.getAttributes();
		layoutParams.alpha = 1f;
		((Activity) context).getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Holds any object for the caller; the window itself never reads it.
	 */
	public Object getTag() {
		return Tag;
	}
	
	public void setTag(Object tag) {
		this.Tag = tag;
	}
	
	/**
	 * Title and password type can change between shows, since the views are kept from the
	 * constructor.
	 */
	public void updateType(String title, PasswordType passwordType) {
		gpvPasswordTitle.setText(title);
		gpvPassword.setPasswordType(passwordType);
	}
}
