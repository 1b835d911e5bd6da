/*
 * Shows a modal, indeterminate progress dialog whose custom layout runs a frame animation on a
 * logo image beside a tip message. The constructor stores the tip and locks cancellation, and
 * onCreate inflates the layout, starts the animation and displays the tip.
 */
package com.elretro.shouyouxia.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class LoadingProgressDialog extends ProgressDialog {

    private String loadingTip;
    private AnimationDrawable mAnimation;
    private ImageView ivLogoHead;
    private TextView tvMessage;
    private int resid;

    public LoadingProgressDialog(Context context, String strLoadingTip,
                                 int resid) {
        super(context);
        this.loadingTip = strLoadingTip;
        this.resid = resid;
        // Neither back nor an outside touch closes it, so the caller must dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setIndeterminate(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_progress_dialog);
        ivLogoHead = (ImageView) this.findViewById(R.id.ivLogoHead);
        tvMessage = (TextView) this.findViewById(R.id.tvMessage);
        // The layout must give ivLogoHead an AnimationDrawable background, or this cast throws
        // ClassCastException.
        mAnimation = (AnimationDrawable) ivLogoHead.getBackground();
        ivLogoHead.post(new Runnable() {

            @Override
            public void run() {
                mAnimation.start();
            }
        });
        tvMessage.setText(loadingTip);
    }

}
