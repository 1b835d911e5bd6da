/*
 * Draws a vertical index strip of strings and reports which entry the finger is over. onDraw
 * splits the height minus the top and bottom margins into equal slots and centres each string
 * horizontally. dispatchTouchEvent maps the touch y into the same slots and notifies the listener
 * only when the slot changes and lies within the list. Lifting the finger resets the selection.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elretro.shouyouxia.R;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private List<String> alphabetList = new ArrayList<String>();
    /**
     * Static, so every instance shares it; each constructor reloads it from the same dimension
     * resource.
     */
    private static int margin;
    private int choose = -1;
    private Paint paint = new Paint();

    public void setAlphabetList(List<String> alphabetList) {
        this.alphabetList = alphabetList;
        invalidate();
    }

    public SideBar(Context context) {
        super(context);
        margin = (int) getResources().getDimension(R.dimen.gamelist_sidebar_margin);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = (int) getResources().getDimension(R.dimen.gamelist_sidebar_margin);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        margin = (int) getResources().getDimension(R.dimen.gamelist_sidebar_margin);
    }

    /**
     * 画出字母列表
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int singleHeight = 0;
        if (alphabetList.size() > 0) {
            // Integer division: height 540 and margin 10 with 26 entries give 520 / 26 = 20 px per
            // slot.
            singleHeight = (height - margin * 2) / alphabetList.size(); // 每一个字母的高度
        }
        for (int i = 0; i < alphabetList.size(); i++) {
            paint.setColor(getResources().getColor(R.color.background));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            float textSize = getResources().getDimension(R.dimen.content_size);
            paint.setTextSize(textSize);
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(alphabetList.get(i)) / 2;
            // The baseline sits at the bottom of slot i, so in the example above entry 0 is drawn
            // at y = 30 and entry 1 at 50.
            float yPos = singleHeight * i + singleHeight + margin;
            canvas.drawText(alphabetList.get(i), xPos, yPos, paint);
            // The paint is reset after each entry, which is why color, typeface and size are set
            // again on every pass.
            paint.reset();// 重置画笔
        }

    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // With the example sizes, y = 110 gives 100 / 520 × 26 = 5; touches slightly above the
        // margin give a small negative value that the int cast truncates to 0.
        final int touchedIndex = (int) ((y - margin) / (getHeight() - margin * 2) * alphabetList.size());// 点击y坐标所占总高度的比例*字母列表的长度就等于点击的字母序号.

        switch (action) {
            case MotionEvent.ACTION_UP:
                // Resets without calling the listener, so the next touch reports its entry even if
                // it is the same one.
                choose = -1;
                invalidate();
                break;

            default:
                if (oldChoose != touchedIndex) {
                    if (touchedIndex >= 0 && touchedIndex < alphabetList.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(alphabetList
                                    .get(touchedIndex));
                        }
                        choose = touchedIndex;
                        invalidate();
                    }
                }
                break;
        }

        // Every event is consumed, so views underneath never receive touches on the strip.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
