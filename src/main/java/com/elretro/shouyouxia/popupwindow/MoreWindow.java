/*
 * Shows a full-screen popup offering two service options, placed relative to an anchor view, with
 * the option views sliding up one after another. init must run first: it reads the status bar
 * height and the screen size that showMoreWindow uses for the window size and the phone option's
 * margin. showMoreWindow inflates a fresh layout on each call and wires clicks so that a chosen
 * option notifies the ServiceSelectedListener before closing. It then animates the children, shows
 * the window and dims the activity; dismiss restores full opacity.
 */
package com.elretro.shouyouxia.popupwindow;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.animations.KickBackAnimator;

public class MoreWindow extends PopupWindow {
	private Activity mContext;
	private int mHeight;
	private int statusBarHeight;
	
	private Handler mHandler = new Handler();
	
	private ServiceSelectedListener serviceSelectedListener;

	public interface ServiceSelectedListener {
		void onPhoneServiceSelected();
		void onQQServiceSelected();
	}
	
	public MoreWindow(Activity context, ServiceSelectedListener serviceSelectedListener) {
		this.mContext = context;
		this.serviceSelectedListener = serviceSelectedListener;
	}

	public void init() {
		Rect frame = new Rect();
		mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
	    // The visible frame's top edge is taken as the status bar height, later passed as the y
	    // offset of showAtLocation.
	    statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		setWidth(mWidth);
		setHeight(mHeight);
	}

	public void showMoreWindow(View parent, int dismissViewLocationInWindowY) {
		int[] location = new int[2];
		parent.getLocationInWindow(location);

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_client_service, null, false);
		
		View tvServicePhone = layout.findViewById(R.id.tvServicePhone);
		android.widget.RelativeLayout.LayoutParams tvServicePhoneLP = (android.widget.RelativeLayout.LayoutParams) tvServicePhone.getLayoutParams();
		// Lifts the phone option above the anchor's window position, offset by the given y; with
		// mHeight 1920, anchor y 1700 and offset 50 the bottom margin is 270.
		tvServicePhoneLP.bottomMargin = mHeight - location[1] + dismissViewLocationInWindowY;
		// Both options line up 20 pixels right of the anchor's left edge.
		tvServicePhoneLP.leftMargin = location[0] + 20;
		tvServicePhone.setLayoutParams(tvServicePhoneLP);
		
		View tvServiceQQ = layout.findViewById(R.id.tvCustomerService);
		android.widget.RelativeLayout.LayoutParams tvServiceQQLP = (android.widget.RelativeLayout.LayoutParams) tvServiceQQ.getLayoutParams();
		tvServiceQQLP.leftMargin = location[0] + 20;
		tvServiceQQ.setLayoutParams(tvServiceQQLP);

		// The dismissView closes the window without notifying the listener.
		layout.findViewById(R.id.dismissView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		tvServicePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serviceSelectedListener != null) {
					serviceSelectedListener.onPhoneServiceSelected();
				}
				dismiss();
			}
		});
		
		tvServiceQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serviceSelectedListener != null) {
					serviceSelectedListener.onQQServiceSelected();
				}
				dismiss();
			}
		});

		setContentView(layout);
		showAnimation(layout);
		setFocusable(true);
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.BOTTOM, 0, statusBarHeight);
		WindowManager.LayoutParams layoutParams = mContext.getWindow().getAttributes();
		layoutParams.alpha = 0.4f;
		mContext.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Each child except the dismissView is hidden, then after i*50 ms becomes visible and slides
	 * from 600 pixels down to its place over 300 ms using a KickBackAnimator evaluator; the child
	 * at index 3 starts at 150 ms. Indexes count the dismissView too, so its slot in the stagger
	 * stays empty.
	 */
	private void showAnimation(final ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			if (child.getId() == R.id.dismissView) {
				continue;
			}
			child.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
					fadeAnim.setDuration(300);
					KickBackAnimator kickBackAnimator = new KickBackAnimator();
					kickBackAnimator.setDuration(50f);
					fadeAnim.setEvaluator(kickBackAnimator);
					fadeAnim.start();
				}
			}, i * 50);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Opacity is reset however the window closes, whether through the dismissView or an option
		// click.
		WindowManager.LayoutParams layoutParams = mContext.getWindow().getAttributes();
		layoutParams.alpha = 1f;
		mContext.getWindow().setAttributes(layoutParams);
	}
}
