/*
 * Walks the user through setting or changing the wallet payment password on one grid input, driven
 * by a three-state machine. If the user already has a password it starts at OLD, where the entry
 * is checked on the server and success moves to NEW; otherwise it starts at NEW. NEW stores the
 * entry and moves to CONFIRM, where a matching second entry sends old and new values to
 * set_wallet_password and a mismatch goes back to NEW. reformatLayout redraws the hint and clears
 * the grid after every state change or failure. A successful set returns RESULT_OK and closes.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.User;

/**
 * 设置支付密码页面
 */
public class WalletPasswordSetActivity extends Activity implements ServiceListener,
        GridPasswordView.OnPasswordChangedListener
{

    private TextView tvWalletPasswordTitle;
    private TextView tvWalletPasswordHint;
    private GridPasswordView gpvWalletPassword;
    /**
     * Both hold the values Util.md5Util returns for the entered digits, never the raw input;
     * oldPassword stays null when the flow starts at NEW.
     */
    private String oldPassword, newPassword;

    private UserInfoService userInfoService;
    private CustomProgress customProgress;

    /**
     * OLD asks for the current password, NEW for the new one, CONFIRM for the new one again.
     */
    private enum WalletPasswordState {
        OLD,
        NEW,
        CONFIRM;
    }

    private WalletPasswordState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_password_set);
        tvWalletPasswordTitle = (TextView) findViewById(R.id.tvWalletPasswordTitle);
        tvWalletPasswordHint = (TextView) findViewById(R.id.tvWalletPasswordHint);
        gpvWalletPassword = (GridPasswordView) findViewById(R.id.gpvWalletPassword);
        customProgress = new CustomProgress(this);
        initLayout();
        reformatLayout();
    }

    private void initLayout() {
        // Picks the starting state and the title: modify when a password exists, setting when it
        // does not.
        if (ShouYouXiaApplication.getCurrentUser().isPasswordSet()) {
            state = WalletPasswordState.OLD;
            tvWalletPasswordTitle.setText(String.format("%s%s",
                    getString(R.string.wallet_password_title),
                    getString(R.string.modify)));
        } else {
            state = WalletPasswordState.NEW;
            tvWalletPasswordTitle.setText(String.format("%s%s",
                    getString(R.string.wallet_password_title),
                    getString(R.string.setting)));
        }
    }

    private void reformatLayout() {
        if (state == WalletPasswordState.OLD) {
            tvWalletPasswordHint.setText(getString(R.string.wallet_password_old_hint));
        } else if (state == WalletPasswordState.NEW) {
            tvWalletPasswordHint.setText(getString(R.string.wallet_password_new_hint));
        } else {
            tvWalletPasswordHint.setText(getString(R.string.wallet_password_confirm_hint));
        }
        // Clearing the grid is what lets the user enter the next value after each state change, a
        // failure or a mismatch.
        gpvWalletPassword.clearPassword();
        gpvWalletPassword.setOnPasswordChangedListener(this);
    }

    private void modifyWalletPassword() {
        if (userInfoService == null) {
            userInfoService = UserInfoService.getInstance(this);
        }
        customProgress.show(false);
        // Sends the stored values; oldPassword is null when the user had no password set.
        userInfoService.set_wallet_password(RequestCode.HTTP_SET_WALLET_PASSWORD, ShouYouXiaApplication.getCurrentUser().getId(), oldPassword, newPassword);
    }

    private void validateWalletPassword() {
        if (userInfoService == null) {
            userInfoService = UserInfoService.getInstance(this);
        }
        customProgress.show(false);
        userInfoService.validate_wallet_password(RequestCode.HTTP_WALLET_CHECK, ShouYouXiaApplication.getCurrentUser().getId(), oldPassword);
    }

    @Override
    public void onResponse(int requestCode, Status status, String data_json)
    {
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }

        // Any failure from either request shows the mismatch toast and redraws the current state:
        // a wrong old password stays in OLD, and a failed set stays in CONFIRM with newPassword
        // kept, so only the confirmation is asked again.
        if (status.getState() != 0) {
            Toast.show(this, getString(R.string.wallet_password_mismatch));
            reformatLayout();
            return;
        }
        if (requestCode == RequestCode.HTTP_SET_WALLET_PASSWORD) {
            User.parseUserObject(data_json, false);
            Toast.show(this, getString(R.string.wallet_password_set_succeed));
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == RequestCode.HTTP_WALLET_CHECK) {
            // The old password passed the server check, so the user now enters the new one.
            state = WalletPasswordState.NEW;
            reformatLayout();
        } else {
            Log.info(getClass(), "onResponse unknown message comes " + requestCode);
        }
    }

    @Override
    public void onMaxLength(String psw) {
        if (state == WalletPasswordState.OLD) {
            oldPassword = Util.md5Util(psw);
            validateWalletPassword();
        } else if (state == WalletPasswordState.NEW) {
            newPassword = Util.md5Util(psw);
            state = WalletPasswordState.CONFIRM;
            reformatLayout();
        } else if (state == WalletPasswordState.CONFIRM) {
            // Compares the values from Util.md5Util, which match only when both entries are the
            // same: "123456" twice leads to the request, while "123456" then "654321" does not.
            if (newPassword.equals(Util.md5Util(psw))) {
                modifyWalletPassword();
            } else {
                Toast.show(this, getString(R.string.wallet_password_mismatch));
                // A mismatch drops the first entry; the next full entry in NEW overwrites
                // newPassword.
                state = WalletPasswordState.NEW;
                reformatLayout();
            }
        }
    }
}
