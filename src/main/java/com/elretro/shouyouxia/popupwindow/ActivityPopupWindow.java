/*
 * Shows a web page in a full-screen popup whose WebView covers 70% of each display dimension, and
 * dims the host activity while the popup is open. The constructor configures the WebView and
 * starts loading the page. showAtLocation dims the window, and dismiss tears down the WebView and
 * restores brightness. The context must be an Activity, because both overrides cast it to reach
 * the window.
 */
package com.elretro.shouyouxia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elretro.shouyouxia.R;

/**
 * 项目名称：shouyouxia
 * 类描述：展示活动网页的窗口
 */
public class ActivityPopupWindow extends PopupWindow {
    private Context context;
    private WebView wvActivity;

    @SuppressLint("SetJavaScriptEnabled")
    public ActivityPopupWindow(Context context, String activityURL) {
        super(context);
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The popup itself spans the whole display; only the inner WebView is scaled down below.
        setHeight(windowManager.getDefaultDisplay().getHeight());
        setWidth(windowManager.getDefaultDisplay().getWidth());
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_bottom_anim_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View popWindowView = LayoutInflater.from(context).inflate(R.layout.activity_popup_window, null);
        wvActivity = (WebView) popWindowView.findViewById(R.id.wvActivity);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) wvActivity.getLayoutParams();
        // For example, a 1920 by 1080 display gives a 1344 by 756 WebView. The cast requires the
        // layout's parent to be a RelativeLayout.
        rl.height = (int) (windowManager.getDefaultDisplay().getHeight() * 0.7);
        rl.width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.7);
        wvActivity.setLayoutParams(rl);
        View rlCancel = popWindowView.findViewById(R.id.rlCancel);


        WebSettings webSettings = wvActivity.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(false);
        // Pages are always fetched fresh rather than served from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.getJavaScriptCanOpenWindowsAutomatically();
        wvActivity.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvActivity.requestFocus();

        wvActivity.loadUrl(activityURL);
        // Resumes the WebView in case it was left paused.
        wvActivity.onResume();

        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popWindowView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Lowers the host window's alpha to 0.4 so the page stands out; dismiss restores it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.4f; // 0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }


    @Override
    public void dismiss() {
        // The WebView is destroyed here, so a dismissed popup cannot be shown again and a new
        // instance is needed.
        wvActivity.stopLoading();
        wvActivity.destroy();
        super.dismiss();
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 1.0f; // 0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
