/*
 * A bottom-anchored popup that lists recharge items in a grid, shows a product image and keeps
 * running totals of piece count, current price and original price. The grid adapter is given this
 * popup as its listener, so each quantity change on an item comes back through onPriceChanged,
 * which updates the totals and then forwards the change to the outer listener. When the click
 * location is known, a +/- badge flies from the item toward locationTarget and the change is
 * forwarded once that flight starts. Showing the popup dims the host Activity window to 40% alpha;
 * dismissing it removes any badges still in flight and restores full opacity.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.ChongzhiItemViewAdapter;
import com.elretro.shouyouxia.animations.ArcTranslateAnimation;
import com.elretro.shouyouxia.customview.NumIncreaseDecrease;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.model.Chongzhi;

import java.util.ArrayList;
import java.util.List;

public class ChongzhiItemSelectPopupWindow extends PopupWindow implements NumIncreaseDecrease.OnNumOfPieceChangedListener{
	
	private Context context;
	private GridView gvContent;
	private ImageView ivProductIcon;
	/**
	 * Badges whose animation has started but not ended: each is added at animation start and
	 * removed at animation end, so dismiss can pull out any still on screen.
	 */
	private List<TextView> animationTextView;

	private TextView tvProductNum;
	private TextView tvCurPrice;
	private TextView tvOrigPrice;
	private TextView tvPlus;
	private ChongzhiItemViewAdapter chongzhiItemViewAdapter;
	private NumIncreaseDecrease.OnNumOfPieceChangedListener onNumOfPieceChangedListener;
	/**
	 * Screen coordinates [x, y] the badge flies toward; it is read whenever onPriceChanged gets a
	 * non-null location, so it must be set before then.
	 */
	private int[] locationTarget;
	
	public void setChongzhis(List<Chongzhi> chongzhis) {
		chongzhiItemViewAdapter.setChongzhis(chongzhis);
		// The grid height is recomputed from the new item count each time the list is replaced.
		reformat_gvContentSize(chongzhis.size());
	}
	
	public void setLocationTarget(int[] locationTarget){
		this.locationTarget = locationTarget;
	}
	
	public void addIntoInvalid(String id){
		chongzhiItemViewAdapter.addIntoInvalid(id);
	}
	
	public void setImageURL(String imageId){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.advertisement_default)
				.showImageOnFail(R.drawable.advertisement_default)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// A placeholder is shown while loading and on failure; the bitmap is cached in memory
		// only, and RGB_565 uses two bytes per pixel.
		ImageLoader.getInstance().displayImage("https://images.example:8443/ImageApp/" + imageId, ivProductIcon, options);
	}
	
	public void setOnNumOfPieceChangedListener(NumIncreaseDecrease.OnNumOfPieceChangedListener onNumOfPieceChangedListener){
		this.onNumOfPieceChangedListener = onNumOfPieceChangedListener;
	}
	
	public ChongzhiItemSelectPopupWindow(Context context) {
		super(context);
		this.context = context;
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Focusable so it takes key input; touches outside the popup do not close it, which leaves
		// the confirm button as the close path.
		setOutsideTouchable(false);
		setAnimationStyle(R.style.popupwindow_bottom_anim_style);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.chongzhi_item_select_popup_window, null);
		gvContent = (GridView) popupWindowView.findViewById(R.id.gvContent);
		ivProductIcon = (ImageView) popupWindowView.findViewById(R.id.ivProductIcon);
		tvProductNum = (TextView) popupWindowView.findViewById(R.id.tvProductNum);
		tvCurPrice = (TextView) popupWindowView.findViewById(R.id.tvCurPrice);
		tvOrigPrice = (TextView) popupWindowView.findViewById(R.id.tvOrigPrice);
		View tvPopupWindowConfirm = popupWindowView.findViewById(R.id.tvPopupWindowConfirm);
		tvPlus = (TextView) popupWindowView.findViewById(R.id.tvPlus);

		ivProductIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The adapter gets this popup as its OnNumOfPieceChangedListener, so item +/- taps land in
		// onPriceChanged.
		chongzhiItemViewAdapter = new ChongzhiItemViewAdapter(context, this);
		gvContent.setAdapter(chongzhiItemViewAdapter);
		// setPaintFlags replaces the whole flag set, leaving strike-through as the only paint flag
		// on the original price.
		tvOrigPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		tvPopupWindowConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm only closes the popup; every quantity change has already been passed on
				// through the listener.
				dismiss();
			}
		});
		animationTextView = new ArrayList<TextView>();
		setContentView(popupWindowView);
	}

	@Override
	public void onPriceChanged(final int increaseNum, final float origPriceeach, final float priceeach, final String productId, final int[] location) {
		// Totals live only as text, so each update parses the shown value and adds the delta; e.g.
		// count "2" with increaseNum -1 becomes "1", and price "30.00" plus -1*15.0 is passed to
		// Format.format2Float as 15.0. Text that does not parse throws NumberFormatException.
		tvProductNum.setText(String.valueOf(Integer.parseInt(tvProductNum.getText().toString())+increaseNum));
		tvCurPrice.setText(Format.format2Float(Float.parseFloat(tvCurPrice.getText().toString())+increaseNum*priceeach));
		// The original price grows by origPriceeach per piece and is shown struck through.
		tvOrigPrice.setText(Format.format2Float(Float.parseFloat(tvOrigPrice.getText().toString())+increaseNum*origPriceeach));
		
		// Without a click location there is no badge and the change is forwarded at once, with a
		// null location.
		if(location!=null){
			// The badge takes tvPlus's own LayoutParams object, so it starts at tvPlus's spot; the
			// content root must be a RelativeLayout for the cast and addView below.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvPlus.getLayoutParams();
			final TextView textView = new TextView(context);
			textView.setBackgroundResource(increaseNum>0?R.drawable.plus:R.drawable.mins);
			textView.setLayoutParams(layoutParams);
			((RelativeLayout) getContentView()).addView(textView);
			// Keeps the badge drawn above its siblings in the RelativeLayout.
			textView.bringToFront();
			int[] targetLocation = new int[2];
	        tvPlus.getLocationOnScreen(targetLocation);
	        // the flying +/- badge starts at the clicked item and arcs towards locationTarget
	        float fromXDelta = location[0]-targetLocation[0];
	        // The from-deltas are measured from tvPlus, the to-deltas from the item; e.g. item
	        // (100,800), tvPlus (300,900), target (50,50) give fromX -200, toX -50, fromY -100,
	        // toY -750.
	        float toXDelta = locationTarget[0]-location[0];
	        float fromYDelta = location[1]-targetLocation[1];
	        float toYDelta = locationTarget[1]-location[1];
	        ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
	        arcTranslateAnimation.setDuration(1000);
	        // Holds the final frame until onAnimationEnd removes the badge.
	        arcTranslateAnimation.setFillAfter(true);
	        arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Tracking starts with the animation so dismiss can remove the badge; the
					// outer listener is told only once the flight begins.
					animationTextView.add(textView);
					if(onNumOfPieceChangedListener!=null){
						onNumOfPieceChangedListener.onPriceChanged(increaseNum, origPriceeach, priceeach, productId, location);
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					((RelativeLayout) getContentView()).removeView(textView);
					animationTextView.remove(textView);
				}
			});
	        textView.startAnimation(arcTranslateAnimation);
		}else if(onNumOfPieceChangedListener!=null){
			onNumOfPieceChangedListener.onPriceChanged(increaseNum, origPriceeach, priceeach, productId, null);
		}
		
	}

	/**
	 * Caps the grid at three fifths of the screen height; e.g. screen 1920 and row height 200: 3/5
	 * gives 1152, so 6 items (1200) fix the height at 1152 while 5 items (1000) keep WRAP_CONTENT.
	 */
	private void reformat_gvContentSize(int size) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		float height = manager.getDefaultDisplay().getHeight();
		float nidHeight = context.getResources().getDimension(R.dimen.nid_large_height)+context.getResources().getDimension(R.dimen.nid_margin);
		Log.info(getClass(), "nid height "+nidHeight+" height "+height);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gvContent.getLayoutParams();
		if(size*nidHeight>3*height/5){
			// Integer arithmetic: the height is truncated before the multiply and divide.
			layoutParams.height = ((int) height)*3/5;
		}else{
			layoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		gvContent.setLayoutParams(layoutParams);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		 Log.info(getClass(), getClass().getSimpleName()+" height "+getHeight());
		 super.showAtLocation(parent, gravity, x, y);
		 // Assumes the context is an Activity; the dim is applied after the window is shown.
		 WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
	     lp.alpha=0.4f;
	     ((Activity)context).getWindow().setAttributes(lp);
	}
	
	@Override
	public void dismiss() {
		// In-flight badges are removed first so none stay in the content view for the next show.
		for(TextView textView:animationTextView){
			((RelativeLayout) getContentView()).removeView(textView);
		}
		super.dismiss();
		WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
	     lp.alpha=1f;
	     ((Activity)context).getWindow().setAttributes(lp);
	}

}
