/*
 * Builds a tab that, when tapped, slides its image off the side it is anchored to while its title
 * and arrow fade out, and reports the start and near-end of that effect to a listener. XML
 * attributes choose the side, which also picks the inflated layout, along with the image, texts
 * and duration. onSizeChanged scales the background and image to the tab height and records the
 * width used as the slide distance. A click starts the animations, and onAnimationStart locks
 * further clicks and schedules the unlock and the stop callback.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class MovableTab extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

    private View tvBackground;
    private ImageView ivTag;
    private Mode mode;
    private int width;
    private int drawableResId;
    /**
     * Gate for onClick; a value set through setIsClickable does not last, because each animation
     * cycle sets it back to true when its delayed task runs.
     */
    private boolean isClickable = true;
    private static final float factor = 1.0f;
    private MovableTabListener movableTabListener;
    private View llTitleContainer;
    private View arrow;
    private int animDuration;

    public MovableTab(Context context) {
        this(context, null);
    }

    private enum Mode {
        left, right
    }

    public MovableTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MovableTab);
        mode = typedArray.getInteger(R.styleable.MovableTab_mt0Mode, 0) == 0 ? Mode.left : Mode.right;
        // Falls back to -1 when the mt1Image attribute is missing; this value is also what the
        // listener receives.
        drawableResId = typedArray.getResourceId(R.styleable.MovableTab_mt1Image, -1);
        String title = typedArray.getString(R.styleable.MovableTab_mt2Title);
        String subTitle = typedArray.getString(R.styleable.MovableTab_mt3SubTitle);
        // Milliseconds; 2000 when the attribute is absent.
        animDuration = typedArray.getInt(R.styleable.MovableTab_mt4Duration, 2000);
        if (mode == Mode.left) {
            inflater.inflate(R.layout.movable_tab_left, this);
        } else {
            inflater.inflate(R.layout.movable_tab_right, this);
        }
        ivTag = (ImageView) this.findViewById(R.id.ivMainTag);
        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        TextView tvSubTitle = (TextView) this.findViewById(R.id.tvSubTitle);
        arrow = this.findViewById(R.id.ivArrow);
        tvBackground = this.findViewById(R.id.tvBackground);
        llTitleContainer = this.findViewById(R.id.llTitleContainer);
        ivTag.setImageResource(drawableResId);
        tvTitle.setText(title);
        tvSubTitle.setText(subTitle);
        typedArray.recycle();
        ivTag.setOnClickListener(this);
        tvBackground.setOnClickListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        ViewGroup.LayoutParams lpBackground = tvBackground
                .getLayoutParams();
        // Integer arithmetic: for h = 380 the background is 300 + 8 = 308 pixels tall; for h = 100
        // it is 30000 / 380 = 78, plus 8, giving 86.
        lpBackground.height = (h * 300) / 380 + 8;

        tvBackground.setLayoutParams(lpBackground);

        ViewGroup.LayoutParams lpTag = ivTag.getLayoutParams();
        lpTag.height = h;
        // Keeps a 240:380 width-to-height ratio, so h = 380 gives 240 and h = 100 gives 63 after
        // truncation.
        lpTag.width = (h * 240) / 380;
        ivTag.setLayoutParams(lpTag);
    }

    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    public void setMovableTabListener(MovableTabListener movableTabListener) {
        this.movableTabListener = movableTabListener;
    }

    @Override
    public void onClick(View v) {
        if (isClickable) {
            TranslateAnimation translateAnimation;
            // The slide covers the tab's full recorded width, toward the left in left mode and
            // toward the right otherwise; before the first size change width is 0 and the image
            // does not move.
            if (Mode.left == mode) {
                translateAnimation = new TranslateAnimation(0,
                        -(width * factor), 0, 0);
            } else {
                translateAnimation = new TranslateAnimation(0, width * factor,
                        0, 0);
            }
            translateAnimation.setDuration((int) (animDuration * factor));
            // One fade instance is started on both the title container and the arrow; with no
            // fill-after set, all three views return to their original look when the animations
            // end.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration((int) (animDuration * factor));
            alphaAnimation.setRepeatCount(0);
            translateAnimation.setRepeatCount(0);
            translateAnimation.setAnimationListener(this);
            ivTag.startAnimation(translateAnimation);
            llTitleContainer.startAnimation(alphaAnimation);
            arrow.startAnimation(alphaAnimation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isClickable = false;
        if (movableTabListener != null) {
            movableTabListener.onClickedAnimationStart(drawableResId);
        }
        // Created on the thread running the animation callback, normally the UI thread, so the
        // unlock runs there too; with the default 2000 ms it fires after 1900 ms, just before the
        // slide ends.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isClickable = true;
                if (movableTabListener != null) {
                    movableTabListener.onClickedAnimationStop(drawableResId);
                }
            }
        }, (int) (animDuration * 0.95));
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public interface MovableTabListener {

        void onClickedAnimationStop(int resourceId);

        void onClickedAnimationStart(int resourceId);
    }
}
