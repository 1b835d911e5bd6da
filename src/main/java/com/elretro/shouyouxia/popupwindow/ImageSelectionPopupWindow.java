/*
 * A bottom sheet offering take a photo, pick from the gallery or cancel, with a title passed to
 * the constructor. Each button reports its From value to the listener; with no listener set, taps
 * do nothing. No button closes the popup, not even cancel, so the listener must dismiss it, and
 * unlike the other popups it does not dim the host window.
 */
package com.elretro.shouyouxia.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class ImageSelectionPopupWindow extends PopupWindow {
	
	private OnItemSelectListener onItemSelectListener;
	/**
	 * The choice passed to the listener; CANCEL is reported like the others rather than handled
	 * here.
	 */
	public enum From{
		PHOTO,GALLERY,CANCEL
	}

	public ImageSelectionPopupWindow(Context context, String title) {
		super(context);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// With a background drawable set, a touch outside also closes the popup, without calling
		// the listener.
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popupwindow_bottom_anim_style);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.image_selection_popup_window, null);
		TextView tvPopupTitle = (TextView) popupWindowView.findViewById(R.id.tvPopupTitle);
		tvPopupTitle.setText(title);
		View tvPopupWindowCancel = popupWindowView.findViewById(R.id.tvPopupWindowCancel);
		View tvFromPhoto = popupWindowView.findViewById(R.id.tvFromPhoto);
		View tvFromGallery = popupWindowView.findViewById(R.id.tvFromGallery);
		
		tvPopupWindowCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemSelectListener!=null){
					onItemSelectListener.onItemSelected(From.CANCEL);
				}
			}
		});
		
		tvFromPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemSelectListener!=null){
					onItemSelectListener.onItemSelected(From.PHOTO);
				}
			}
		});
		
		tvFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemSelectListener!=null){
					onItemSelectListener.onItemSelected(From.GALLERY);
				}
			}
		});
		
		setContentView(popupWindowView);
	}

	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	public interface OnItemSelectListener{
		public void onItemSelected(From from);
	}
}
