/*
 * Shows a full-width bottom sheet with four share targets: WeChat chat, WeChat timeline, QQ and QQ
 * Zone. Each target posts the same web page link with the stored title and description. The WeChat
 * and Tencent SDK handles are created once in the constructor and reused by the share methods. The
 * page URL is not a constructor argument, so setWebPageUrl must be called before a target is
 * tapped, or the link fields are null. While shown, the popup is registered on the default
 * EventBus and dims the host Activity. A SharingResultEvent with result code 0 dismisses it, which
 * also unregisters it and restores opacity.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.event.SharingResultEvent;
import com.elretro.shouyouxia.lib.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SharingPopupWindows extends PopupWindow {

    /**
     * Used for resources and toasts, and cast to Activity for dimming and the Tencent share calls.
     */
    private Context context;
    private String title;
    private String description;
    private String webPageUrl;
    private IWXAPI iwxapi;
    private Tencent tencent;
    /**
     * Handed to the Tencent SDK for QQ and QQ Zone shares. This class never calls it directly.
     */
    private IUiListener shareListener;

    /**
     * Flags passed to wechatShare: WX sends to a single chat (WXSceneSession), and WXQ sends to
     * the timeline.
     */
    private static final int WX = 0;
    private static final int WXQ = 1;

    /**
     * Used both to create the WeChat API handle and to register the app before each send.
     */
    public static final String WX_APPID = "YOUR_WX_APP_ID";
    private static final String QQ_APPID = "YOUR_QQ_APP_ID";


    public SharingPopupWindows(Context context, String title, String description, IUiListener shareListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.description = description;
        this.shareListener = shareListener;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable, unlike the question and rating popups, so the popup takes input focus while
        // shown.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_bottom_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.sharing_popup_window, null);
        View tvShareWxFriend = popupWindowView.findViewById(R.id.tvShareWxFriend);
        View tvShareWxQuan = popupWindowView.findViewById(R.id.tvShareWxQuan);
        View tvShareQQ = popupWindowView.findViewById(R.id.tvShareQQ);
        View tvShareQQZone = popupWindowView.findViewById(R.id.tvShareQQZone);

        // Both handles are created once per popup and shared by every tap on the share buttons.
        iwxapi = WXAPIFactory.createWXAPI(context, WX_APPID);
        tencent = Tencent.createInstance(QQ_APPID, context);

        tvShareWxFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatShare(WX);
            }
        });
        tvShareWxQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatShare(WXQ);
            }
        });
        tvShareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQQ();
            }
        });
        tvShareQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQQZone();
            }
        });

        setContentView(popupWindowView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Registers on every show, and dismiss unregisters. Show and dismiss must therefore
        // alternate, because EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        WindowManager.LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        ((Activity)context).getWindow().setAttributes(layoutParams);
    }

    /**
     * All four targets read this field at tap time, so it must be set before the popup can be
     * used.
     */
    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration in showAtLocation, so result events stop reaching the popup
        // once it has closed.
        EventBus.getDefault().unregister(this);
        WindowManager.LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        ((Activity)context).getWindow().setAttributes(layoutParams);
    }

    private void wechatShare(int flag) {
        // Without WeChat installed, only a toast appears and nothing is sent.
        if(!iwxapi.isWXAppInstalled()){
            Toast.show(context, "未能检测到微信应用，请先安装微信");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webPageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // A chat share carries both the title and the description. A timeline share uses the
            // description as its title and sets no description.
            if(flag == WX) {
                msg.title = title;
                msg.description = description;
            } else {
                msg.title = description;
            }
            // Decodes the bundled thumbnail on every send and attaches it to the message.
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the current time in milliseconds, turned into a string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Any flag other than WX, including WXQ, selects the timeline scene.
            req.scene = flag == WX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // registerApp runs right before each sendReq, so every send follows a registration.
            iwxapi.registerApp(WX_APPID);
            System.out.println("TEST");
            iwxapi.sendReq(req);
        }
    }

    private void shareToQQ() {
        Bundle params = new Bundle();
        // Keys and values follow the bundle the Tencent SDK reads for a QQ share. QQ takes a
        // single image URL string.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", webPageUrl);
        params.putString("imageUrl", "https://static.example:8443/ImageServer/common/thumb.png");
        params.putString("appName", context.getString(R.string.app_name));
        // Results arrive at the listener passed to the constructor, not through this class.
        tencent.shareToQQ((Activity) context, params, shareListener);
    }

    private void shareToQQZone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", webPageUrl);
        // QQ Zone takes the image as a list of strings under the same key, here holding one fixed
        // URL.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("https://static.example:8443/ImageServer/common/thumb.png");
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone((Activity) context, params, shareListener);
    }

    @Subscribe
    public void onEvent(SharingResultEvent event) {
        // Only result code 0 closes the popup; any other code leaves it open.
        if(event.getResultCode() == 0) {
            dismiss();
        }
    }
}
