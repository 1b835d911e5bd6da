/*
 * Walks the user through a list of indicator images one at a time, each drawn across the full
 * screen width and placed relative to a reference view on screen. A caller starts the sequence
 * with showNext, which after a 500 ms delay calls show for the indicator at index. show dims the
 * host activity on the first step, lays out the image and one confirm button with margins,
 * displays the window and advances index. Tapping either confirm button calls dismiss, which
 * schedules the next step while indicators remain and otherwise restores the activity's full
 * opacity. The context must be an Activity, since dimming casts it.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Util;

import java.util.List;

public class IndicatorPopupWindow extends PopupWindow {
	private ImageView ivIndicator;
	private View tvConfirmAbove;
	private View tvConfirmBelow;

	private Context context;
	/**
	 * Position of the next indicator to show; show increments it after displaying, so when dismiss
	 * runs it already points past the indicator just closed.
	 */
	private int index;
	
	private List<Indicator> indicators;

	private int screenHeight;
	private int screenWidth;

	/**
	 * Delay in milliseconds between a dismiss and showing the next indicator, also applied before
	 * the first one.
	 */
	public static final int postDelay = 500;

	public IndicatorPopupWindow(Context context, List<Indicator> indicators) {
		super(context);
		this.indicators = indicators;
		this.context = context;
		this.index = 0;

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(screenWidth);

		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
		// Outside touches do not close the window, so the sequence advances only through the
		// confirm buttons.
		setOutsideTouchable(false);

		View popupWindowView = LayoutInflater.from(context).inflate(
				R.layout.indicator_popup_window, null);

		ivIndicator = (ImageView) popupWindowView
				.findViewById(R.id.ivIndicator);
		tvConfirmAbove = popupWindowView.findViewById(R.id.tvConfirmAbove);
		tvConfirmAbove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvConfirmBelow = popupWindowView.findViewById(R.id.tvConfirmBelow);
		tvConfirmBelow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(popupWindowView);
	}

	private void show() {
		// Only the first step dims the activity to 40% opacity; later steps keep that dim because
		// dismiss restores it only after the last indicator.
		if (index == 0) {
			WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow()
					.getAttributes();
			layoutParams.alpha = 0.4f;
			((Activity) context).getWindow().setAttributes(layoutParams);
		}

		LinearLayout.LayoutParams indicatorLP = (android.widget.LinearLayout.LayoutParams) ivIndicator
				.getLayoutParams();
		// Margins are reset because the same views are reused for every step, and a margin set for
		// one location would otherwise carry into the next.
		indicatorLP.topMargin = 0;
		indicatorLP.bottomMargin = 0;

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), indicators.get(index).getResId());
		indicatorLP.width = screenWidth;
		// Keeps the image's aspect ratio at full screen width; a 540x300 bitmap on a
		// 1080-pixel-wide screen gets height 1080*300/540 = 600.
		indicatorLP.height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
		ivIndicator.setImageBitmap(bitmap);

		LinearLayout.LayoutParams tvAboveLP = (android.widget.LinearLayout.LayoutParams) tvConfirmAbove
				.getLayoutParams();
		tvAboveLP.topMargin = 0;

		LinearLayout.LayoutParams tvBelowLP = (android.widget.LinearLayout.LayoutParams) tvConfirmBelow
				.getLayoutParams();
		tvBelowLP.bottomMargin = 0;

		int[] windowPos = new int[2];
		// The reference view's top-left screen position drives every placement below.
		indicators.get(index).getReferenceView().getLocationOnScreen(windowPos);		

		switch (indicators.get(index).getPopupLocation()) {
		case BELOW:
			tvConfirmAbove.setVisibility(View.GONE);
			tvConfirmBelow.setVisibility(View.VISIBLE);
			
			tvBelowLP.leftMargin = (int) (screenWidth * indicators.get(index).getConfirmButtonMarginLeftPercent());
			// The image starts right under the reference view: its screen y plus its layout
			// height.
			indicatorLP.topMargin = windowPos[1]
					+ indicators.get(index).getReferenceView().getLayoutParams().height;
			// The bottom margin fills the rest of the screen height below the image, a 20dp gap
			// and the button; with screen 1920, image top 300, button 100, 20dp as 60 and image
			// 600 it is 1920-300-100-60-600 = 860.
			tvBelowLP.bottomMargin = screenHeight
					- indicatorLP.topMargin - tvBelowLP.height
					- Util.dp2px(context, 20) - indicatorLP.height;
			tvConfirmBelow.setLayoutParams(tvBelowLP);
			ivIndicator.setLayoutParams(indicatorLP);
			
			showAtLocation(indicators.get(index).getReferenceView(),
					Gravity.TOP, 0, 0);
			break;
		case ABOVE:
			tvConfirmBelow.setVisibility(View.GONE);
			tvConfirmAbove.setVisibility(View.VISIBLE);
			
			tvAboveLP.leftMargin = (int) (screenWidth * indicators.get(index).getConfirmButtonMarginLeftPercent());
			// Button, gap and image are stacked so the image's bottom meets the reference view's
			// bottom: button top is the reference bottom minus image height, 20dp and button
			// height.
			tvAboveLP.topMargin = windowPos[1]
					+ indicators.get(index).getReferenceView().getLayoutParams().height
					- indicatorLP.height
					- Util.dp2px(context, 20) - tvAboveLP.height;
			// Pads from the reference view's bottom to the screen bottom so the stack keeps its
			// place.
			indicatorLP.bottomMargin = screenHeight
					- windowPos[1] - indicators.get(index).getReferenceView().getLayoutParams().height;
			tvConfirmAbove.setLayoutParams(tvAboveLP);
			ivIndicator.setLayoutParams(indicatorLP);
			
			showAtLocation(indicators.get(index).getReferenceView(),
					Gravity.TOP, 0, 0);
			break;
		case ON:
			tvConfirmBelow.setVisibility(View.VISIBLE);
			tvConfirmAbove.setVisibility(View.GONE);
			
			tvBelowLP.leftMargin = (int) (screenWidth * indicators.get(index).getConfirmButtonMarginLeftPercent());
			// The image starts 5dp above the reference view's top so it overlaps the view.
			indicatorLP.topMargin = windowPos[1] - Util.dp2px(context, 5);
			tvBelowLP.bottomMargin = screenHeight
					- indicatorLP.topMargin - tvBelowLP.height
					- Util.dp2px(context, 20) - indicatorLP.height;
			tvConfirmBelow.setLayoutParams(tvBelowLP);
			ivIndicator.setLayoutParams(indicatorLP);
			
			showAtLocation(indicators.get(index).getReferenceView(),
					Gravity.TOP, 0, 0);
			break;
		case CENTER:
			tvConfirmBelow.setVisibility(View.VISIBLE);
			tvConfirmAbove.setVisibility(View.GONE);
			
			tvBelowLP.leftMargin = (int) (screenWidth * indicators.get(index).getConfirmButtonMarginLeftPercent());
			// Total height of image, 20dp gap and button; with image 600, gap 60 and button 100 on
			// a 1920 screen, the top margin is 960 and the bottom margin 960-760 = 200.
			int indicatorHeight = indicatorLP.height + Util.dp2px(context, 20) + tvBelowLP.height;
			indicatorLP.topMargin = screenHeight / 2;
			tvBelowLP.bottomMargin = screenHeight / 2 - indicatorHeight;
			tvConfirmBelow.setLayoutParams(tvBelowLP);
			ivIndicator.setLayoutParams(indicatorLP);
			
			showAtLocation(indicators.get(index).getReferenceView(),
					Gravity.TOP, 0, 0);
			break;
		}

		index++;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// index already points to the next entry here, so this is true while any indicator has not
		// yet been shown.
		if (index <= indicators.size() - 1) {
			showNext();
		} else {
			WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow()
					.getAttributes();
			layoutParams.alpha = 1f;
			((Activity) context).getWindow().setAttributes(layoutParams);
		}
	}

	public void showNext() {
		// A Handler created this way posts to the calling thread's looper, so showNext has to run
		// on a looper thread, in practice the UI thread since show changes views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				show();
			}
		}, postDelay);
	}

	public static enum PopupLocation {
		BELOW, ABOVE,ON, CENTER
	}
	
	public static class Indicator{
		private int resId;
		private View referenceView;
		private PopupLocation popupLocation;
		/**
		 * Fraction of the screen width used as the confirm button's left margin; 0.7 on a
		 * 1080-pixel screen gives 756.
		 */
		private float confirmButtonMarginLeftPercent;
		
		public Indicator(int resId, View referenceView, PopupLocation popupLocation, float confirmButtonMarginLeftPercent){
			this.resId = resId;
			this.referenceView = referenceView;
			this.popupLocation = popupLocation;
			this.confirmButtonMarginLeftPercent = confirmButtonMarginLeftPercent;
		}
		
		public int getResId() {
			return resId;
		}
		
		public View getReferenceView() {
			return referenceView;
		}
		
		public PopupLocation getPopupLocation() {
			return popupLocation;
		}
		
		public float getConfirmButtonMarginLeftPercent() {
			return confirmButtonMarginLeftPercent;
		}
	}
}
