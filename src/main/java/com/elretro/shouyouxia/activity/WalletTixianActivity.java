/*
 * Screen for withdrawing wallet money to an account. It restores saved account details, checks the
 * amount as it is typed, and previews that amount minus a 2% deduction. A tap on the next-step
 * button checks every field in turn and only then opens the password popup. When the popup reports
 * a complete password, onMaxLength hashes it and submits the order through TixianService, and the
 * outcome arrives in onResponse. The bankCard, userName and idCard fields are shared state:
 * validation fills them, submission reads them, and a success writes them back to the preferences
 * so the next visit is prefilled.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.tixian.TixianService;
import com.elretro.shouyouxia.lib.Constant;
import com.elretro.shouyouxia.lib.InputValidate;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.popupwindow.PasswordPopupWindow;

import java.text.DecimalFormat;

public class WalletTixianActivity extends Activity implements GridPasswordView.OnPasswordChangedListener, ServiceListener{
    private EditText etWalletTixianMoney;
    private TextView tvWalletTixianMoneyUnit;
    private EditText etTaobaoUserName;
    private EditText etWalletTixianBankNum;
    private EditText etWalletTixianId;
    /**
     * Last amount parsed from the amount field. Only text of one to four digits is parsed, so it
     * holds a whole number from 0 to 9999.
     */
    private float tixianMoney;
    private LinearLayout llConfirm;
    private TextView tvTixianMoney;
    private TextView tvActualTixianMoney;
    /**
     * Account number, name and ID card captured by the last fully passing run of the next-step
     * checks. onMaxLength and the success branch of onResponse read them.
     */
    private String bankCard;
    private String userName;
    private String idCard;
    /**
     * Exclusive ceiling: the next-step check rejects amounts equal to or above it. So 2000 itself
     * is refused, even though the field accepts up to 9999.
     */
    private final static float MAXPrice = 2000.0f;

    private PasswordPopupWindow passwordPopupWindow;
    private TixianService tixianService;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_tixian);

        etWalletTixianMoney = (EditText)findViewById(R.id.etWalletTixianMoney);
        tvWalletTixianMoneyUnit = (TextView)findViewById(R.id.tvWalletTixianMoneyUnit);
        etWalletTixianBankNum = (EditText)findViewById(R.id.etWalletTixianBankNum);
        etWalletTixianId = (EditText)findViewById(R.id.etWalletTixianId);
        tixianMoney =0f;
        etTaobaoUserName = (EditText)findViewById(R.id.etTaobaoUserName);
        tvTixianMoney = (TextView)findViewById(R.id.tvTixianMoney);
        tvActualTixianMoney = (TextView)findViewById(R.id.tvActualTixianMoney);
        llConfirm = (LinearLayout)findViewById(R.id.llConfirm);

        // The preference file and the three keys read here are the same ones onResponse writes
        // after a successful withdrawal. These reads therefore return the last successful details,
        // or empty strings before any success.
        final SharedPreferences payPreference = getSharedPreferences("2.3", MODE_PRIVATE);
        String alipay_number = payPreference.getString("2.4","");
        String alipay_username = payPreference.getString("2.5","");
        String alipay_userid = payPreference.getString("2.6","");

        // Empty strings are skipped, so each field keeps whatever the layout gives it.
        if(alipay_number.length() !=0){
            etWalletTixianBankNum.setText(alipay_number);
        }
        if(alipay_username.length() !=0){
            etTaobaoUserName.setText(alipay_username);
        }
        if(alipay_userid.length() !=0){
            etWalletTixianId.setText(alipay_userid);
        }

        // This activity is the popup's listener, which is how the finished password reaches
        // onMaxLength.
        passwordPopupWindow = new PasswordPopupWindow(this, 0.7f);
        passwordPopupWindow.setPasswordChangedListener(this);
        progressDialog = new ProgressDialog(this);// 显示进程

        View tvTixianDetail = findViewById(R.id.tvTixianDetail);
        tvTixianDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the withdrawal progress screen on top of this one without closing it.
                Intent intent = new Intent(WalletTixianActivity.this, TixianProgressActivity.class);
                startActivity(intent);
            }
        });

        // 提现金额监听，只能输入正整数，且最大四位数
        etWalletTixianMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.debug(WalletTixianActivity.class, "onTextChanged s is " + s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // A lone leading zero is cleared. setText(null) runs this watcher again with
                    // empty text, which takes the next branch and hides the unit and the confirm
                    // row.
                    if (editable.length() == 1 && editable.toString().equals("0")) {
                        etWalletTixianMoney.setText(null);
                    } else if (editable.length() == 0) {
                        tvWalletTixianMoneyUnit.setVisibility(View.GONE);
                        llConfirm.setVisibility(View.GONE);
                    } else {
                        tvWalletTixianMoneyUnit.setVisibility(View.VISIBLE);
                        llConfirm.setVisibility(View.VISIBLE);
                        // matches needs the whole text to be one to four digits. A fifth digit or
                        // any non-digit makes the code drop the last character, e.g. typing 5
                        // after 1234 turns 12345 back into 1234.
                        if (!editable.toString().matches("^\\d{1,4}")) {
                            etWalletTixianMoney.setText(editable.toString().substring(0, editable.length() - 1));
                            etWalletTixianMoney.setSelection(editable.length() - 1);
                            // The shortened text has been handled by the watcher run setText made.
                            return;
                        }
                        tixianMoney = Float.parseFloat(editable.toString());//更新价格
                        DecimalFormat decimalFormat = new DecimalFormat("#.00");//保留两位小数
                        tvTixianMoney.setText(editable);
                        // The preview keeps 98% of the amount with two decimals: 100 gives 98.00
                        // and 10 gives 9.80. For 1 the result is .98, because the pattern #.00
                        // prints no digit before the point for values under one; the check below
                        // turns it into 0.98.
                        String actual = decimalFormat.format(tixianMoney * 0.98);
                        //如果是.xx这样的，需要在前面加一个0
                        if (actual.length() == 3) {
                            actual = "0" + actual;
                        }
                        tvActualTixianMoney.setText(actual);
                    }
                }catch(Exception e){
                    // A failure while parsing or formatting is only logged, leaving the previous
                    // tixianMoney and preview in place.
                    Log.info(getClass(),e.toString());
                }
            }
        });

        TextView tvTixianNextStep = (TextView)findViewById(R.id.tvTixianNextStep);
        tvTixianNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure with a toast: balance,
                // ceiling, account number, name, ID card. The password popup opens only when all
                // pass, which guarantees bankCard, userName and idCard are set before onMaxLength
                // uses them.
                if (tixianMoney > ShouYouXiaApplication.getCurrentUser().getTotalMoney()) {
                    Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_error));
                }else if(tixianMoney >=MAXPrice){
                    Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_max_exceed));
                }else {
                    // Spaces are stripped before the empty and 30-character checks, so a number
                    // typed in groups is stored and sent without them.
                    bankCard = etWalletTixianBankNum.getText().toString().replace(" ", "");
                    if (bankCard.isEmpty()) {
                        Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_ali_bankName_empty));
                    } else if(bankCard.length()>30){
                        Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_ali_too_long));
                    }else{
                        userName = etTaobaoUserName.getText().toString();
                        if (TextUtils.isEmpty(userName)) {
                            Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_ali_userName_empty));
                        } else if(userName.length()>8){
                            Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_ali_userName_too_long));
                        }else if(!Util.checkAllChinese(userName)){
                            Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_ali_userName_invalid));
                        }else {
                            // Upper-casing happens before validation, so InputValidate sees the
                            // upper-case form and the order carries it too.
                            idCard = etWalletTixianId.getText().toString().toUpperCase();
                            if (!InputValidate.is_valid_id_card(idCard)) {
                                Toast.show(WalletTixianActivity.this, getString(R.string.wallet_tixian_invalid_id_card));
                            } else {
                                passwordPopupWindow.showAtLocation(etWalletTixianBankNum, Gravity.CENTER, 0, 0);
                            }
                        }
                    }
                }
            }
        });
    }



    /**
     * 输入完毕后触发此方法
     */
    @Override
    public void onMaxLength(String password) {
        // Only the Util.md5Util form of the password is passed on, together with the fields
        // captured by the last passing next-step check.
        submitTixianOrder(tixianMoney, bankCard, idCard, Util.md5Util(password),userName);//提交提现请求
        passwordPopupWindow.dismiss();
    }

     /**
     * 提交提现订单流程
     */
    private void submitTixianOrder(float price,String accNo,String idCard,String walletPassword,String userName) {
        // The service is fetched on the first submission and reused for later ones, such as a
        // retry after a wrong password.
        if(tixianService == null) {
            tixianService = TixianService.getInstance(this);
        }
        tixianService.submitTixianOrder(RequestCode.HTTP_WALLET_TIXIAN, ShouYouXiaApplication.getCurrentUser().getId(), price,
                accNo,idCard,walletPassword,userName);

    }

    @Override
    public void onResponse(int id, Status status, String msg) {
        // The dialog is dismissed first, whatever the outcome.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (status.getState() == 4) {
            // 密码错误
            Toast.show(this, getString(R.string.wallet_password_mismatch));
            // Showing the popup again lets the user re-enter the password. bankCard, userName and
            // idCard still hold the checked values for the retry.
            passwordPopupWindow.showAtLocation(etWalletTixianBankNum, Gravity.CENTER, 0, 0);
        } else if (status.getState() != 0) {
            // Any other non-zero state is handed to ErrorCodeMapping, and the screen stays open.
            ErrorCodeMapping.map(this, status);
        } else if (id == RequestCode.HTTP_WALLET_TIXIAN ){
            // On success the details are saved under the keys onCreate reads. Then the completion
            // screen opens with the amount and order type, and this screen closes.
            final SharedPreferences payPreference = getSharedPreferences("2.3",
                    MODE_PRIVATE);
            SharedPreferences.Editor e = payPreference.edit();
            e.putString("2.4",bankCard);
            e.putString("2.5",userName);
            e.putString("2.6",idCard);
            e.apply();
            Intent intent = new Intent(WalletTixianActivity.this, PayDoneFinishActivity.class);
            intent.putExtra("shouyouxia.Order.id", "\u6682\u65e0\u7f16\u53f7");
            intent.putExtra("shouyouxia.Order.price",tixianMoney);
            intent.putExtra("shouyouxia.type",Constant.OrderType.Tixian);
            startActivityForResult(intent, id);
            finish();
        }else{
            Log.info(getClass(),"onResponse unknown message comes "+ id);
        }
    }


}
