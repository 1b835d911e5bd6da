package com.elretro.shouyouxia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.elretro.shouyouxia.R;

/**
 * Full-screen window showing an advertisement page, with a close button. The context must be an
 * Activity, whose window is dimmed while this is shown.
 */
public class AdvertisePopupWindow extends PopupWindow {
    private Context context;
    private WebView wvAdvertise;

    @SuppressLint("SetJavaScriptEnabled")
    public AdvertisePopupWindow(Context context, String url) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background lets the back key dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.advertise_popup_window, null);
        wvAdvertise = (WebView) popupWindowView.findViewById(R.id.wvAdvertise);
        wvAdvertise.getSettings().setJavaScriptEnabled(true);
        // Links open in this same page.
        wvAdvertise.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvAdvertise.loadUrl(url);
        popupWindowView.findViewById(R.id.tvAdvertiseClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(popupWindowView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(0.4f);
    }

    /** The page is destroyed, so a dismissed window cannot be shown again. */
    @Override
    public void dismiss() {
        wvAdvertise.stopLoading();
        wvAdvertise.destroy();
        super.dismiss();
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }
}
