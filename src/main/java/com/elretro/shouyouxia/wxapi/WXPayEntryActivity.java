/*
 * Relays WeChat's payment result: onCreate gives the launching intent to the WeChat API with the
 * checkout's app id, and the API calls back onResp. onResp maps the error code to SUCCESS, CANCEL
 * or FAIL, posts it on the default EventBus and closes the activity.
 */
package com.elretro.shouyouxia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elretro.shouyouxia.activity.OrderSubmitActivity;
import com.elretro.shouyouxia.event.PayResultEvent;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the result of a payment that OrderSubmitActivity asked for; posts it as a
 * PayResultEvent to the waiting checkout.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, OrderSubmitActivity.WEIXIN_APPID).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // FAIL is the default, so any code other than OK or user-cancel, such as a send error,
        // counts as failure.
        PayResultEvent.PayResult result = PayResultEvent.PayResult.FAIL;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            result = PayResultEvent.PayResult.SUCCESS;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result = PayResultEvent.PayResult.CANCEL;
        }
        EventBus.getDefault().post(new PayResultEvent(result));
        finish();
    }
}
