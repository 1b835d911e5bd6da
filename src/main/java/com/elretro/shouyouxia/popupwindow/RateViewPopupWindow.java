/*
 * Builds a three-button rating prompt with refuse, advise and evaluate buttons, and reports the
 * chosen button to a UserActionListener. The host Activity's window is dimmed to 40% opacity while
 * the popup is shown. Sizing, styling and the rule that a null title or label keeps the layout's
 * text match the question-answer popup, but with a third, middle button. The listener is read when
 * a button is tapped, not at construction, and no tap dismisses the popup.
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

public class RateViewPopupWindow extends PopupWindow{

    /**
     * Click handlers call this without a null check, so it must be set before any button can be
     * tapped.
     */
    private UserActionListener userActionListener;

    /**
     * Cast to Activity by showAtLocation and dismiss to change the window's alpha.
     */
    private Context context;

    /**
     * The width is display width times weight, truncated to int; 0.75 on 1080 pixels gives 810.
     * The context must be an Activity, because showing and dismissing cast it.
     */
    public RateViewPopupWindow(Context context, String title, String content, String cancelString, String adviseString, String confirmString, float weight, boolean isCancelable) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth((int) (windowManager.getDefaultDisplay().getWidth() * weight));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        View popWindowView = LayoutInflater.from(context).inflate(R.layout.rate_view_popup_window, null);

        TextView tvTitle = (TextView) popWindowView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) popWindowView.findViewById(R.id.tvContent);

        // A null title keeps the layout's title; the content is always set.
        if(title != null)
            tvTitle.setText(title);
        tvContent.setText(content);

        TextView tvCancel = (TextView) popWindowView.findViewById(R.id.tvCancel);
        TextView tvAdvise = (TextView) popWindowView.findViewById(R.id.tvAdvise);
        TextView tvConfirm = (TextView) popWindowView.findViewById(R.id.tvConfrim);
        // Each label replaces the layout text only when it is non-null.
        if(cancelString != null)
            tvCancel.setText(cancelString);
        if(adviseString != null)
            tvAdvise.setText(adviseString);
        if(confirmString != null)
            tvConfirm.setText(confirmString);
        // Only the cancel (refuse) button can be hidden. Advise and confirm always stay visible.
        if(!isCancelable){
            tvCancel.setVisibility(View.GONE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel maps to onRefuse, advise to onAdvise, and confirm to onEvaluate.
                userActionListener.onRefuse();
            }
        });
        tvAdvise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionListener.onAdvise();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionListener.onEvaluate();
            }
        });
        setContentView(popWindowView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Shows first, then lowers the Activity window's alpha to 0.4 to dim the content behind
        // the popup.
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        ((Activity)context).getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        // Restores full window opacity once the popup has closed.
        super.dismiss();
        WindowManager.LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        ((Activity)context).getWindow().setAttributes(layoutParams);
    }

    public void setUserActionListener(UserActionListener userActionListener){
        this.userActionListener = userActionListener;
    }

    /**
     * One callback per button. The popup stays open after each one.
     */
    public interface UserActionListener {
        void onRefuse();
        void onAdvise();
        void onEvaluate();
    }
}
