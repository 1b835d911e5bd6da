/*
 * Wraps a Dialog around a spinner layout on a transparent window with no title bar, which a tap
 * outside never closes. Each show call sets the message, the back-key cancel and the cancel
 * listener again, so nothing from an earlier show carries over.
 */
package com.elretro.shouyouxia.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

/**
 * Blocking progress dialog: a spinner with an optional message line.
 */
public class CustomProgress extends Dialog {

    private TextView tvMessage;

    public CustomProgress(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvMessage = (TextView) findViewById(R.id.tvCustomProgressMessage);
        setCanceledOnTouchOutside(false);
    }

    public void show(boolean cancelable) {
        // The null message hides the message line, and no cancel listener is set.
        show(null, cancelable, null);
    }

    /**
     * An empty message hides the message line; the listener runs when back cancels the dialog.
     */
    public void show(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The text is set even when hidden, so a previous message cannot linger.
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        super.show();
    }
}
