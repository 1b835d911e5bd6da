/*
 * Relays WeChat's share result: onCreate gives the launching intent to the WeChat API, which calls
 * back onResp, and onResp posts the error code on the default EventBus.
 */
package com.elretro.shouyouxia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elretro.shouyouxia.event.SharingResultEvent;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the result of a share from SharingPopupWindows; posts its code as a
 * SharingResultEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, SharingPopupWindows.WX_APPID).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new SharingResultEvent(resp.errCode));
        // The activity sets no layout and only relays the result, so it closes at once.
        finish();
    }
}
