/*
 * Asks for one line of text with a title, a hint and an input type, and hands the entry to an
 * OnInputFinishedListener when OK is tapped, provided it is no longer than maxLength. Over-long
 * input shows a toast naming the limit instead of calling back. OK never closes the popup; cancel
 * does, through the overridden dismiss. That dismiss restores the Activity window's opacity after
 * showAtLocation dimmed it.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Toast;

public class SimplePopupWindow extends PopupWindow {

    /**
     * With no listener set, OK does nothing at all, not even the length check.
     */
    private OnInputFinishedListener onInputFinishedListener;

    private Context context;

    /**
     * Inclusive limit: an entry exactly maxLength long is accepted.
     */
    private int maxLength;

    private EditText etServerPopupWindow;

    public SimplePopupWindow(Context context, String title, int hintResourceId, int inputType, int maxLength) {
        super(context);
        this.context = context;
        this.maxLength = maxLength;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Integer math: 1080 pixels gives 1080 * 2 / 3 = 720.
        setWidth(windowManager.getDefaultDisplay().getWidth() * 2 / 3);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.simple_popup_window, null);

        // Kept in a field so the OK handler reads the text at tap time.
        etServerPopupWindow = (EditText) popupWindowView.findViewById(R.id.etServerPopupWindow);
        etServerPopupWindow.setInputType(inputType);
        etServerPopupWindow.setHint(hintResourceId);
        TextView tvPopupTitle = (TextView) popupWindowView.findViewById(R.id.tvPopupTitle);
        tvPopupTitle.setText(title);


        View tvServerPopupWindowOk = popupWindowView.findViewById(R.id.btnServerPopupWindowOk);
        tvServerPopupWindowOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInputFinishedListener != null) {
                    // Length counts Java chars, so with maxLength 10 a ten-character entry passes
                    // and an eleven-character one shows the toast.
                    if(etServerPopupWindow.getText().toString().length() > SimplePopupWindow.this.maxLength) {
                        String hint = SimplePopupWindow.this.context.getString(R.string.excceed_max_length);
                        // Every lowercase x in the resource text is replaced with the limit; with
                        // maxLength 20, each x becomes 20.
                        hint = hint.replace("x", SimplePopupWindow.this.maxLength + "");
                        Toast.show(SimplePopupWindow.this.context, hint);
                    } else {
                        // Empty input reaches the listener as null rather than an empty string.
                        onInputFinishedListener.onFinished(TextUtils.isEmpty(etServerPopupWindow.getText()) ? null : etServerPopupWindow.getText().toString());
                    }
                }
            }
        });

        View btnServerPopupWindowCancel = popupWindowView.findViewById(R.id.btnServerPopupWindowCancel);
        btnServerPopupWindowCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the overridden dismiss, which resets the window alpha.
                dismiss();
            }
        });

        setContentView(popupWindowView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Shows first, then sets the Activity window's alpha to 0.4 to dim the content behind.
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        // Closes the popup, then restores the window alpha to 1.0.
        super.dismiss();
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    public void setOnInputFinishedListener(OnInputFinishedListener onInputFinishedListener) {
        this.onInputFinishedListener = onInputFinishedListener;
    }

    /**
     * onFinished receives the typed text, or null when nothing was entered. It is only called when
     * the text fits the limit.
     */
    public interface OnInputFinishedListener {
        void onFinished(String content);
    }
}
