/*
 * Shows the current user's wallet balance and leads to the top-up, withdrawal and transaction
 * detail screens. The balance is first drawn from the user cached in the application, then a
 * refresh_user request is sent, and onResponse replaces the user and redraws the balance when it
 * succeeds. The refresh runs again on onRestart and when the top-up or withdrawal screen comes
 * back with RESULT_OK under WALLET_ACTION. Leaving for any of the three screens cancels pending
 * user-info requests and drops the service, so the next refreshUser obtains it again.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.User;

/**
 * 钱包页面
 */
public class WalletActivity extends Activity implements ServiceListener
{

    private TextView tvWalletRest;
    private CustomProgress customProgress;
    private UserInfoService userInfoService;
    /**
     * Starts as the application's current user and is replaced by the parsed refresh response; its
     * id and password are sent with every refresh.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        user = ShouYouXiaApplication.getCurrentUser();
        customProgress = new CustomProgress(this);
        tvWalletRest = (TextView) findViewById(R.id.tvWalletRest);
        // Shows the cached balance at once, so the screen has a value while the refresh request is
        // still in flight.
        tvWalletRest.setText(Format.formatToFloatPriceTag(user.getTotalMoney(), getString(R.string.CHN), true));
        refreshUser();

        View tvChongzhi = findViewById(R.id.tvChongzhi);
        View tvTixian = findViewById(R.id.tvTixian);
        View tvDetail = findViewById(R.id.tvDetail);
        tvChongzhi.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(WalletActivity.this,
                                           WalletChongzhiActivity.class);
                startActivityForResult(intent, RequestCode.WALLET_ACTION);
                // Cancelling after the new screen starts drops any refresh still in flight, so its
                // response is not applied to this screen while it is covered; the service is
                // nulled, so refreshUser fetches it again.
                cancelRequest();
            }
        });
        tvTixian.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(WalletActivity.this,
                                           WalletTixianActivity.class);
                startActivityForResult(intent, RequestCode.WALLET_ACTION);
                cancelRequest();
            }
        });
        tvDetail.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(WalletActivity.this, WalletDetailActivity.class);
                startActivity(intent);
                cancelRequest();
            }
        });
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Runs each time the activity returns after being stopped, which covers coming back from
        // the detail screen, started without a result.
        refreshUser();
    }

    private void refreshUser() {
        // The service can be null here because cancelRequest clears it, so it is fetched lazily on
        // every refresh.
        if (userInfoService == null) {
            userInfoService = UserInfoService.getInstance(this);
        }
        // onResponse dismisses this for both success and failure.
        customProgress.show(false);
        userInfoService.refresh_user(RequestCode.HTTP_REFRESH_USER, user.getId(), user.getPassword());
    }

    @Override
    public void onResponse(int requestCode, Status status, String data_json)
    {
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }
        // A non-zero state is a failure: ErrorCodeMapping reports it and the balance keeps its
        // previous value.
        if (status.getState() != 0) {
            ErrorCodeMapping.map(this, status);
            return;
        }
        if (requestCode == RequestCode.HTTP_REFRESH_USER) {
            user = User.parseUserObject(data_json, false);
            tvWalletRest.setText(Format.formatToFloatPriceTag(user.getTotalMoney(), getString(R.string.CHN), true));
        } else {
            Log.info(getClass(), "onResponse unknown message comes " + requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns refresh; a cancelled top-up or withdrawal changes nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.WALLET_ACTION) {
                refreshUser();
            } else {
                Log.error(WalletActivity.class, "unknown message comes " + requestCode);
            }
        }
    }

    private void cancelRequest() {
        if (userInfoService != null) {
            userInfoService.cancel_all_request();
            userInfoService = null;
        }
    }

}
