/*
 * Collects appeal text in a wrap-content popup and hands it to a listener when the submit button
 * is pressed. Empty input shows a toast instead of calling the listener. Submitting does not close
 * the popup, so the listener's owner decides when to dismiss it. The popup dims the host Activity
 * while showing, restores full opacity on dismiss, and carries an arbitrary tag for the caller.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Toast;

/**
 * 项目名称：Shouyouxia
 * 类描述：申诉窗口
 */
public class AppealPopupWindow extends PopupWindow {
    private Context context;
    private EditText etAppeal;
    /**
     * Arbitrary value stored for the caller through setTag and read back with getTag.
     */
    private Object tag;

    public AppealPopupWindow(Context context) {
        super(context);
        this.context = context;
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        View popWindowView = LayoutInflater.from(context).inflate(R.layout.appeal_popup_window, null);
        etAppeal = (EditText) popWindowView.findViewById(R.id.etAppeal);
        TextView tvSubmit = (TextView) popWindowView.findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty treats null or zero-length text as empty, so whitespace-only text counts
                // as content and is submitted.
                if (TextUtils.isEmpty(etAppeal.getText())) {
                    Toast.show(AppealPopupWindow.this.context, AppealPopupWindow.this.context.getString(R.string.empty_appeal));
                } else {
                    // The listener field is read at click time, so it may be set after
                    // construction. With no listener set, a valid submit does nothing.
                    if(onAppealListener != null) {
                        onAppealListener.onAppeal(etAppeal.getText().toString());
                    }
                }
            }
        });

        setContentView(popWindowView);
    }
    private OnAppealListener onAppealListener;
    public void setOnAppealListener(OnAppealListener onAppealListener) {
        this.onAppealListener = onAppealListener;
    }
    public interface OnAppealListener {
        void onAppeal(String content);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Casts context to Activity, so the popup must be built with an Activity; an alpha of 0.4
        // dims the window behind it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.4f; // 0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Restores alpha 1.0 after the popup closes, undoing the dimming from showAtLocation.
        super.dismiss();
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 1.0f; // 0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
