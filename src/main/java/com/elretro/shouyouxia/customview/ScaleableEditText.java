/*
 * Lets a multi-line EditText scroll its own text inside a parent ScrollView. While a drag moves
 * over overflowing text, it asks the parent not to intercept the touch, and on losing focus it
 * scrolls back to the top. setParentScrollView must be called for the touch handling to take
 * effect.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

public class ScaleableEditText extends EditText {
	private ScrollView parentScrollView;   
	public ScaleableEditText(Context context) {
        super(context);
    }

    public ScaleableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParentScrollView(ScrollView parentScrollView){
    	this.parentScrollView = parentScrollView;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Without a parent ScrollView, the EditText's own touch handling runs alone.
        if (parentScrollView != null) {
        	if(event.getAction() == MotionEvent.ACTION_MOVE && isScrollBarWork()){
        		// Only moves over overflowing text keep the gesture; any other action hands
        		// interception back to the parent.
        		parentScrollView.requestDisallowInterceptTouchEvent(true);
        	}
        	else{
        		parentScrollView.requestDisallowInterceptTouchEvent(false);
        	}
        }
        return super.onTouchEvent(event);
    }
    
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {  
        if (!focused) {   
        	this.setScrollY(0);  
        }   
        super.onFocusChanged(focused, direction, previouslyFocusedRect); 
    }  
    
    //判断文描内容长度大于输入框长度
    private boolean isScrollBarWork(){
    	ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
    	// Uses the layout-params height, so 200 minus padding of 10 and 10 gives 180, and 5 lines
    	// of 40 px (200) overflow; with wrap_content or match_parent the height is negative and
    	// any text counts as overflowing.
    	int paddingSize = layoutParams.height - this.getPaddingTop() - this.getPaddingBottom();
    	int contentLengh = this.getLineHeight() * this.getLineCount();
    	return paddingSize < contentLengh;
    }
    
    
}
