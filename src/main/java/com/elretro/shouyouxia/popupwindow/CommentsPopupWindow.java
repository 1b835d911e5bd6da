/*
 * A popup for submitting a three-level rating with a free-text comment. Tapping one of three rows
 * sets rating, and reformat redraws the three star images so the stars fill cumulatively: bad
 * fills one, soso two, good all three. Submit hands the rating and the text to OnCommentListener
 * but does not close the popup. A caller-held tag rides along, and the host Activity window is
 * dimmed while the popup shows.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class CommentsPopupWindow extends PopupWindow {
	
	public enum Rating{
		good,soso,bad
	}
	
	private Context context;
	/**
	 * Defaults to good, so the popup opens with all three stars filled.
	 */
	private Rating rating=Rating.good;
	private ImageView ivBad, ivSoso, ivGood;
	private OnCommentListener onCommentListener;
	/**
	 * An opaque object the caller stores and reads back; the popup itself never reads it.
	 */
	private Object tag;

	public CommentsPopupWindow(Context context) {
		super(context);
		this.context = context;
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// With a background drawable set, this lets a touch outside the popup close it.
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popupwindow_anim_style);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.comments_popup_window, null);
		final EditText etComments = (EditText) popupWindowView.findViewById(R.id.etComments);
		
		View llBad = popupWindowView.findViewById(R.id.llBad);
		llBad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rating = Rating.bad;
				reformat();
			}
		});
		ivBad = (ImageView) popupWindowView.findViewById(R.id.ivBad);
		
		View llSoso = popupWindowView.findViewById(R.id.llSoso);
		llSoso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rating = Rating.soso;
				reformat();
			}
		});
		ivSoso = (ImageView) popupWindowView.findViewById(R.id.ivSoso);
		
		View llGood = popupWindowView.findViewById(R.id.llGood);
		llGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rating = Rating.good;
				reformat();
			}
		});
		ivGood = (ImageView) popupWindowView.findViewById(R.id.ivGood);
		
		TextView tvSubmit = (TextView) popupWindowView.findViewById(R.id.tvSubmit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting does not dismiss; the listener must close the popup if that is
				// wanted.
				if(onCommentListener!=null){
					onCommentListener.onComment(rating, etComments.getText().toString());
				}
			}
		});
		
		// Must run after the three ImageView fields are assigned above, so the stars match the
		// default rating.
		reformat();
		setContentView(popupWindowView);
		
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		 super.showAtLocation(parent, gravity, x, y);
		 WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
	     lp.alpha=0.4f;
	     ((Activity)context).getWindow().setAttributes(lp);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
	     lp.alpha=1f;
	     ((Activity)context).getWindow().setAttributes(lp);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	/**
	 * Star images for bad, soso and good in that order; each level fills its own star and every
	 * star before it.
	 */
	private void reformat() {
		if (rating == Rating.bad) {
			ivBad.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
			ivSoso.setImageDrawable(context.getResources().getDrawable(R.drawable.star_empty));
			ivGood.setImageDrawable(context.getResources().getDrawable(R.drawable.star_empty));
		} else if (rating == Rating.soso) {
			ivBad.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
			ivSoso.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
			ivGood.setImageDrawable(context.getResources().getDrawable(R.drawable.star_empty));
		} else {
			ivBad.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
			ivSoso.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
			ivGood.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
		}
	}
	
	public void setOnCommentListener(OnCommentListener onCommentListener) {
		this.onCommentListener = onCommentListener;
	}
	
	public interface OnCommentListener{
		public void onComment(Rating rating, String comments);
	}
}
