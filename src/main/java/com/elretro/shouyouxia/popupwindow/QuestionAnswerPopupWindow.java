/*
 * Builds a confirmation popup with a title, a message and cancel and confirm buttons, and forwards
 * each button tap to an optional listener. The three shorter constructors chain down to the full
 * one. They pass null for an omitted title or button label, so the layout's own text stays, and
 * true for cancelable. showAtLocation dims the host Activity's window to 40% opacity after
 * showing, and dismiss restores full opacity. Tapping a button never closes the popup by itself,
 * so the listener must call dismiss if it wants that.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

/**
 * Question and Answer popup window
 *
 */
public class QuestionAnswerPopupWindow extends PopupWindow {


    /**
     * Stays null until setOnQuestionAnswerListener is called. Both button handlers check it at tap
     * time, so a listener set after construction still works, and taps before that do nothing.
     */
    private OnQuestionAnswerListener onQuestionAnswerListener;

    /**
     * Kept so showAtLocation and dismiss can cast it to Activity and reach its window.
     */
    private Context context;


    public QuestionAnswerPopupWindow(Context context, String content, float weight){
        // Passes null for the title, so the title view keeps whatever text the layout gives it.
        this(context, null, content, weight);
    }

    public QuestionAnswerPopupWindow(Context context, String title, String content, float weight){
        // Null labels leave the layout's default cancel and confirm text in place.
        this(context, title, content, null, null, weight);
    }

    public QuestionAnswerPopupWindow(Context context, String title, String content, String cancelString, String confirmString, float weight) {
        // Defaults to cancelable, which keeps the cancel button visible.
        this(context, title, content, cancelString, confirmString, weight, true);
    }


    /**
     * The width is a fraction of the display width. For example, weight 0.8 on a 1080-pixel
     * display gives 864 pixels, and the int cast truncates any remainder. The context must be an
     * Activity, because showing and dismissing cast it.
     */
    public QuestionAnswerPopupWindow(Context context, String title, String content, String cancelString, String confirmString, float weight, boolean isCancelable) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth((int) (windowManager.getDefaultDisplay().getWidth() * weight));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        // Inflated with no parent, so the view is detached until setContentView hands it to the
        // popup.
        View popWindowView = LayoutInflater.from(context).inflate(R.layout.quesion_answer_popup_window, null);

        TextView tvTitle = (TextView) popWindowView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) popWindowView.findViewById(R.id.tvContent);

        // A null title skips setText and keeps the layout's text, while the content is always set,
        // even when it is null.
        if(title != null)
            tvTitle.setText(title);
        tvContent.setText(content);

        TextView tvCancel = (TextView) popWindowView.findViewById(R.id.tvCancel);
        TextView tvConfirm = (TextView) popWindowView.findViewById(R.id.tvConfrim);
        if(cancelString != null)
            tvCancel.setText(cancelString);
        if(confirmString != null)
            tvConfirm.setText(confirmString);
        // Hiding uses GONE, so the cancel button takes no space and confirm is the only button
        // left.
        if(!isCancelable){
            tvCancel.setVisibility(View.GONE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onQuestionAnswerListener != null)
                    onQuestionAnswerListener.onCancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onQuestionAnswerListener != null)
                    onQuestionAnswerListener.onConfirm();
            }
        });
        setContentView(popWindowView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup is shown first, then the Activity window's alpha drops to 0.4 so everything
        // behind the popup looks dimmed.
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        ((Activity)context).getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        // Resets alpha to 1.0 after the popup closes. It does this even if the popup was never
        // shown.
        super.dismiss();
        WindowManager.LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        ((Activity)context).getWindow().setAttributes(layoutParams);
    }


    public void setOnQuestionAnswerListener(OnQuestionAnswerListener onQuestionAnswerListener){
        this.onQuestionAnswerListener = onQuestionAnswerListener;
    }

    /**
     * One callback per button. Neither callback closes the popup.
     */
    public interface OnQuestionAnswerListener {
        void onCancel();
        void onConfirm();
    }
}
