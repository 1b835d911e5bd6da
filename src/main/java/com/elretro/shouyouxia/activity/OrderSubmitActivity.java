/*
 * Runs one checkout screen for several order kinds, picked by the "shouyouxia.PageFrom" extra:
 * game top-up, first top-up, boosting orders placed or accepted, "kaiju" orders and wallet
 * top-ups. onCreate reads the order from the intent, wires the pay-method rows and asks the server
 * for the current user; that reply sets the wallet balance and may disable wallet payment. The pay
 * button either creates the order on the server first or pays it directly. Each server reply comes
 * back through onResponse, keyed by request code, and moves the chain on (46→47, 101→102,
 * 58→55→56). A payment ends either in a PayResultEvent or in an Alipay or WeChat hand-off, and
 * onEvent turns SUCCESS into payDone. The shared Pay object is rebuilt whenever the pay method or
 * coupon changes, and it is what every pay request sends.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.DateTimePicker.view.WheelTime;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.event.PayResultEvent;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.chongzhi.ChongzhiService;
import com.elretro.shouyouxia.http.service.dailian.DailianService;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.http.service.sc.ScService;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Constant;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.ChongzhiOrder;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.MyCoupon;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.model.PayResult;
import com.elretro.shouyouxia.model.ScAccount;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.model.WeixinPayRequest;
import com.elretro.shouyouxia.popupwindow.PasswordPopupWindow;
import com.elretro.shouyouxia.receiver.DailianOrderLocalNotificationReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the network callback for every service call here (onResponse), as the listener that
 * receives the wallet password once it is fully typed (onMaxLength), and as the cancel listener of
 * the password popup.
 */
public class OrderSubmitActivity extends Activity implements ServiceListener,
                        GridPasswordView.OnPasswordChangedListener,
                        PasswordPopupWindow.OnPasswordCancelListener {

    /**
     * Message "what" values read by PayHandler; the Alipay worker thread sends SDK_PAY_FLAG, and
     * SDK_CHECK_FLAG only shows msg.obj in a toast.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Passed both to WXAPIFactory.createWXAPI and to registerApp in startExtPay.
     */
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    private TextView tvSubmitOrderOrderInfo ;
    private TextView tvOrderSubmitTotalPay;
    private TextView tvOrderSubmitWalletMoney;
    private TextView tvCouponType;
    private View llCouponSelector;
    private View  llOrderSubmitWalletPay;
    private View  llOrderSubmitAliPay;
    private View  llOrderSubmitWeixinPay;
    private RadioButton rbOrderSubmitWalletPay;
    private RadioButton rbOrderSubmitAliPay;
    private RadioButton rbOrderSubmitWeixinPay;
    private TextView tvCouponRevoke;
    private TextView tvMoreCoupon;
    private CustomProgress customProgress;
    /**
     * Set from the intent in initData and compared by name against PageFrom.From values in every
     * branching method; because it is static, all instances of this activity share it.
     */
    private static String pageFrom;
    private DecimalFormat decimalFormat;
    /**
     * The order total from the "shouyouxia.TotalMoney" extra, before any coupon; the coupon price
     * is subtracted only when a Pay is built, and payDone reports this undiscounted figure.
     */
    private float totalPay = 0.0f;
    /**
     * Item map from the intent, passed unchanged to the submit calls for top-up (46) and first
     * top-up (101).
     */
    private HashMap<String, Integer> contents;
    private int gameId;
    //充值相关
    private UserInfoService userInfoService;
    private ChongzhiService chongzhiService;
    private ChongzhiOrder chongzhiOrder;
    private User user;
    /**
     * Set to 3 in onCreate and lowered by one on each wrong-password reply; the password prompt
     * comes back while it is above zero. Example: after the third wrong entry it reaches 0 and no
     * new prompt opens.
     */
    private int passwordRetry;

    //代练相关
    private DailianService dailianService;
    private DailianOrder dailianOrder;
    /**
     * The payment sent by every pay request. From its use, the first constructor argument is the
     * wallet share read by getWalletPay, the third the external way read by getExtPayWay, and the
     * fourth the amount left to that way.
     */
    private Pay pay;
    /**
     * Null means no coupon. It is set from the coupon picker result (request 13) and cleared by
     * the revoke link.
     */
    private MyCoupon myCoupon;
    private PasswordPopupWindow passwordPopupWindow;
    /**
     * Carries Alipay results from the worker thread in startExtPay back to the thread that built
     * this handler.
     */
    private PayHandler payHandler;

    //首充相关
    private ScService scService;
    private ScAccount scAccount;

    //开局相关
    private KaijuOrder kaijuOrder;
    private KaijuService kaijuService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        // Registered here and unregistered in onDestroy, so PayResultEvents posted while the
        // activity is alive reach onEvent.
        EventBus.getDefault().register(this);
        tvSubmitOrderOrderInfo = (TextView) findViewById(R.id.tvSubmitOrderOrderInfo);
        tvOrderSubmitTotalPay = (TextView) findViewById(R.id.tvOrderSubmitTotalPay);
        tvOrderSubmitWalletMoney = (TextView) findViewById(R.id.tvOrderSubmitWalletMoney);
        tvCouponType = (TextView) findViewById(R.id.tvCouponType);
        llCouponSelector = findViewById(R.id.llCouponSelector);
        View tvOrderSubmitPay = findViewById(R.id.tvOrderSubmitPay);
        tvCouponRevoke = (TextView) findViewById(R.id.tvCouponRevoke);
        tvMoreCoupon = (TextView) findViewById(R.id.tvMoreCoupon);
        customProgress = new CustomProgress(this);
        passwordPopupWindow = new PasswordPopupWindow(this, 0.7f);
        // A completed password entry continues in onMaxLength, and closing the popup continues in
        // onPasswordCancel.
        passwordPopupWindow.setPasswordChangedListener(this);
        passwordPopupWindow.setOnPasswordCancelListener(this);
        passwordRetry = 3;
        payHandler = new PayHandler(this);

        // Must run before the row listeners are clicked, since they read totalPay and rebuild pay
        // from it.
        initData();

        // Finds the pay-row views that initMoneyLayout changes later, once the user refresh reply
        // (45) arrives.
        initRadioGroup();


        // Dropping the coupon clears myCoupon and lets initData rebuild pay as a full wallet
        // payment of the whole total, with no coupon id.
        tvCouponRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMoreCoupon.setVisibility(View.VISIBLE);
                tvCouponRevoke.setVisibility(View.GONE);
                tvCouponType.setText(getResources().getText(R.string.unused));
                tvCouponType.setTextColor(getResources().getColor(R.color.background));
                myCoupon = null;
                initData();
                initRadioGroup();
                // Every way of paying comes back as on opening: the wallet, unless its money falls short.
                llOrderSubmitWalletPay.setEnabled(true);
                llOrderSubmitWalletPay.setClickable(true);
                llOrderSubmitAliPay.setEnabled(true);
                llOrderSubmitAliPay.setClickable(true);
                llOrderSubmitWeixinPay.setEnabled(true);
                llOrderSubmitWeixinPay.setClickable(true);
                rbOrderSubmitWalletPay.setChecked(true);
                rbOrderSubmitAliPay.setChecked(false);
                rbOrderSubmitWeixinPay.setChecked(false);
                // Applies the balance check again. Example: with a balance of 10 and a total of
                // 30, the wallet row is disabled and pay becomes Alipay for 30.
                initMoneyLayout();
            }
        });

        // Only top-up, first top-up, placed boosting and kaiju orders have a coupon type; for the
        // others getCouponType returns null and the click does nothing.
        llCouponSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCoupon.CouponType type = getCouponType();
                if (type != null){
                    Intent intent = new Intent(OrderSubmitActivity.this, MyCouponsActivity.class);
                    intent.putExtra("shouyouxia.order.type", type);
                    intent.putExtra("shouyouxia.order.price", totalPay);
                    if (pageFrom.equals(PageFrom.From.CZ.toString())){
                        // The order id can be null here when the order has not been created on the
                        // server yet.
                        intent.putExtra("shouyouxia.coupon.orderid", chongzhiOrder == null ? null : chongzhiOrder.getOrderId());
                    } else if (pageFrom.equals(PageFrom.From.SC.toString())) {
                        intent.putExtra("shouyouxia.coupon.orderid", scAccount == null ? null : scAccount.getScAccountId());
                    } else if (pageFrom.equals(PageFrom.From.DLSUBMIT.toString())){
                        intent.putExtra("shouyouxia.coupon.orderid", dailianOrder == null ? null : dailianOrder.getOrderId());
                    } else if (pageFrom.equals(PageFrom.From.KJ.toString())) {
                        intent.putExtra("shouyouxia.coupon.orderid", kaijuOrder == null ? null : kaijuOrder.getOrderId());
                    }
                    // Pending requests are dropped before leaving; the services are recreated on
                    // demand by the submit and pay methods.
                    cancelRequest();
                    startActivityForResult(intent, 13);
                }
            }
        });


        tvOrderSubmitPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wallet share needs a wallet password on the account. Without one, the
                // password-setup screen opens as request 11, and onActivityResult continues the
                // submit or pay step.
                if (pay.getWalletPay() != 0.0f && !user.isPasswordSet()){
                    Intent intent = new Intent(OrderSubmitActivity.this, WalletPasswordSetActivity.class);
                    Toast.show(OrderSubmitActivity.this,  getString(R.string.walletPasswordMissing));
                    startActivityForResult(intent, 11);
                    cancelRequest();
                }else{
                    // An order not yet created on the server as unpaid is submitted first; its
                    // reply then triggers the pay step in onResponse.
                    if (isSubmitNeed()){
                        submitOrders();
                    }else{
                        payOrders();
                    }
                }
            }
        });

        user = ShouYouXiaApplication.getCurrentUser();
        // The reply to request 45 replaces user and calls initMoneyLayout.
        refreshUser();//带回user password
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-reads every value from the launching intent, so it is also used by the coupon revoke to
     * restore the starting state. An unknown page kind is only logged, and the order fields stay
     * as they were.
     */
    private void initData(){
        totalPay = getIntent().getFloatExtra("shouyouxia.TotalMoney", 0.0f);
        pay = new Pay(totalPay, null, null, 0);
        // Two fixed decimals: 12.5 is shown as "12.50".
        decimalFormat = new DecimalFormat("0.00");
        tvOrderSubmitTotalPay.setText(decimalFormat.format(totalPay));
        pageFrom = getIntent().getStringExtra("shouyouxia.PageFrom");
        if (pageFrom.equals(PageFrom.From.CZ.toString())){
            chongzhiOrder = (ChongzhiOrder)getIntent().getSerializableExtra("shouyouxia.ChongzhiOrder");
            String html = Format.formatOrderInfo(chongzhiOrder.getGameAccount(),
                    getString(R.string.chongzhi_pay_warning));
            tvSubmitOrderOrderInfo.setText(Html.fromHtml(html));
            llCouponSelector.setVisibility(View.VISIBLE);
            // The serializable extra is cast to HashMap without a check; a different type would
            // fail here with ClassCastException.
            contents = (HashMap<String, Integer>)getIntent().getSerializableExtra("shouyouxia.ChongzhiOrder.contents");
            gameId = getIntent().getIntExtra("shouyouxia.GameId", 0);
        } else if (pageFrom.equals(PageFrom.From.SC.toString())){
            scAccount = (ScAccount)getIntent().getSerializableExtra("shouyouxia.SC");
            contents = (HashMap<String, Integer>)getIntent().getSerializableExtra("shouyouxia.ChongzhiOrder.contents");
            gameId = getIntent().getIntExtra("shouyouxia.GameId", 0);
            String html = Format.formatOrderInfo(scAccount, getString(R.string.shouchong_pay_warning));
            tvSubmitOrderOrderInfo.setText(Html.fromHtml(html));
            llCouponSelector.setVisibility(View.VISIBLE);
        } else if (pageFrom.equals(PageFrom.From.DLSUBMIT.toString())){
            dailianOrder = (DailianOrder)getIntent().getSerializableExtra("shouyouxia.DailianOrder");
            // The last argument is true when the boosting type is "yajin"; the receive branch
            // below passes the same flag.
            String html = Format.formatOrderInfo(this, dailianOrder,
                    getString(R.string.dailian_request_pay_warning),
                    dailianOrder.getDltype().equals("yajin"));
            tvSubmitOrderOrderInfo.setText(Html.fromHtml(html));
            llCouponSelector.setVisibility(View.VISIBLE);
        } else if (pageFrom.equals(PageFrom.From.DLRECEIVE.toString())){
            dailianOrder = (DailianOrder)getIntent().getSerializableExtra("shouyouxia.DailianOrder");
            String html = Format.formatOrderInfo(this, dailianOrder,
                    getString(R.string.dailian_receive_pay_warning),
                    dailianOrder.getDltype().equals("yajin"));
            tvSubmitOrderOrderInfo.setText(Html.fromHtml(html));
            // Accepting a boosting order offers no coupon, so the coupon row is hidden.
            llCouponSelector.setVisibility(View.GONE);
        } else if (pageFrom.equals(PageFrom.From.WALLETCHONGZHI.toString())){
            String htmlFormat = "<html>\n" +
                    "<body>\n" +
                    "<p>&nbsp;</p>\n" +
                    "<p>钱包充值：</p>\n" +
                    "<p>充值金额：%s </p>\n" +
                    "<p><font color=\"#dc525b\">" + getString(R.string.wallet_chongzhi_pay_warning) + "</font></p>" +
                    "</body>\n" +
                    "</html>";
            // Fills %s with the formatted total; a wallet top-up has no order model, so the text
            // is built here rather than by Format.formatOrderInfo.
            String html  = String.format(htmlFormat, Format.formatToFloatPriceTag( totalPay, getString(R.string.money_unit), false));
            tvSubmitOrderOrderInfo.setText(Html.fromHtml(html));
            llCouponSelector.setVisibility(View.GONE);
        } else if (pageFrom.equals(PageFrom.From.KJ.toString())){
            kaijuOrder = (KaijuOrder) getIntent().getSerializableExtra("shouyouxia.KaijuOrder");
            String html = Format.formatOrderInfo(this, kaijuOrder);
            tvSubmitOrderOrderInfo.setText(Html.fromHtml(html));
            llCouponSelector.setVisibility(View.VISIBLE);
        } else {
            Log.error(getClass(), "invalid page from " + pageFrom);
        }
    }

    /**
     * Each row listener rebuilds pay for its way, taking the coupon price off the total and
     * keeping the coupon id. The radio buttons are checked by hand so exactly one stays on.
     * Example: total 30 with a coupon of 5 gives a wallet share of 25 on the wallet row, or 0
     * wallet and 25 Alipay on the Alipay row.
     */
    private void initRadioGroup(){
        llOrderSubmitWalletPay = findViewById(R.id.llOrderSubmitWalletPay);
        llOrderSubmitAliPay = findViewById(R.id.llOrderSubmitAliPay);
        llOrderSubmitWeixinPay =  findViewById(R.id.llOrderSubmitWeixinPay);
        rbOrderSubmitWalletPay = (RadioButton)findViewById(R.id.rbOrderSubmitWalletPay);
        rbOrderSubmitAliPay = (RadioButton)findViewById(R.id.rbOrderSubmitAliPay);
        rbOrderSubmitWeixinPay = (RadioButton)findViewById(R.id.rbOrderSubmitWeixinPay);
        llOrderSubmitWalletPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay = new Pay(totalPay - (myCoupon == null ? 0.0f : myCoupon.getPrice()),

                              null, null, 0);
                pay.setMyCouponId(myCoupon == null ? null : myCoupon.getMyCouponId());
                rbOrderSubmitWalletPay.setChecked(true);
                rbOrderSubmitAliPay.setChecked(false);
                rbOrderSubmitWeixinPay.setChecked(false);
            }
        });

        llOrderSubmitAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay = new Pay(0f, null,
                              WayOfPay.ali.toString(),
                              totalPay -(myCoupon == null ? 0.0f : myCoupon.getPrice()));
                pay.setMyCouponId(myCoupon == null ? null : myCoupon.getMyCouponId());
                rbOrderSubmitWalletPay.setChecked(false);
                rbOrderSubmitAliPay.setChecked(true);
                rbOrderSubmitWeixinPay.setChecked(false);
            }
        });

        llOrderSubmitWeixinPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay = new Pay(0, null,
                              WayOfPay.weixin.toString(),
                              totalPay - (myCoupon == null ? 0.0f : myCoupon.getPrice()));
                pay.setMyCouponId(myCoupon == null ? null : myCoupon.getMyCouponId());
                rbOrderSubmitWalletPay.setChecked(false);
                rbOrderSubmitAliPay.setChecked(false);
                rbOrderSubmitWeixinPay.setChecked(true);
            }
        });
    }

    /**
     * Shows the balance and turns off wallet payment when the balance is below the full total (the
     * coupon is not counted here) or when the wallet itself is being topped up. In that case pay
     * falls back to Alipay for the whole total with no coupon id. Example: balance 20, total 25
     * gives Alipay 25. With enough balance, pay and the radios are left as they are.
     */
    private void initMoneyLayout(){
        tvOrderSubmitWalletMoney.setText(decimalFormat.format(user.getTotalMoney()));
        if (user.getTotalMoney() < totalPay ||
                pageFrom.equals(PageFrom.From.WALLETCHONGZHI.toString())){
            llOrderSubmitWalletPay.setEnabled(false);
            llOrderSubmitWalletPay.setClickable(false);
            pay = new Pay(0, null,
                          WayOfPay.ali.toString(), totalPay);
            rbOrderSubmitWalletPay.setChecked(false);
            rbOrderSubmitAliPay.setChecked(true);
            rbOrderSubmitWeixinPay.setChecked(false);
        }
    }

    @Override
    public void onMaxLength(String psw) {
        pay.setWalletPassword(Util.md5Util(psw));
        payOrders();
        passwordPopupWindow.dismiss();
    }

    @Override
    public void onPasswordCancel() {
        // Goes through onEvent, which shows the user-cancel toast.
        EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.CANCEL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A password setup that did not return OK counts as a failed payment.
        if (requestCode == 11 && resultCode != Activity.RESULT_OK){
            EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.FAIL));
        } else if (resultCode == RESULT_OK){
            if (requestCode == 13){
                // Assumes the picker returned an intent holding "shouyouxia.coupon".
                myCoupon = (MyCoupon)intent.getSerializableExtra("shouyouxia.coupon");
                tvCouponType.setText(myCoupon.getCouponDescription(this));
                tvCouponType.setTextColor(getResources().getColor(R.color.content));
                // When the coupon and the balance together cover the total, the wallet row comes
                // back and becomes the default. Example: total 30, coupon 10, balance 25: 35 ≥ 30,
                // so the wallet pays 20.
                if (myCoupon.getPrice() + user.getTotalMoney() >= totalPay){
                    llOrderSubmitWalletPay.setEnabled(true);
                    llOrderSubmitWalletPay.setClickable(true);
                    pay = new Pay(totalPay - myCoupon.getPrice(),
                            null, null, 0);
                    rbOrderSubmitWalletPay.setChecked(true);
                    rbOrderSubmitAliPay.setChecked(false);
                    rbOrderSubmitWeixinPay.setChecked(false);
                }
                // A coupon worth the whole total or more leaves nothing to pay, so every row is
                // locked and pay is zero. Example: coupon 30 on a total of 25.
                if (myCoupon.getPrice() >= totalPay){
                    pay = new Pay(0.0f, null,
                            null, 0);
                    llOrderSubmitWalletPay.setEnabled(false);
                    llOrderSubmitWalletPay.setClickable(false);
                    llOrderSubmitAliPay.setEnabled(false);
                    llOrderSubmitAliPay.setClickable(false);
                    llOrderSubmitWeixinPay.setEnabled(false);
                    llOrderSubmitWeixinPay.setClickable(false);
                    rbOrderSubmitWalletPay.setChecked(true);
                    rbOrderSubmitAliPay.setChecked(false);
                    rbOrderSubmitWeixinPay.setChecked(false);
                }else if (pay.getExtPayWay() == null){
                    pay = new Pay(totalPay - myCoupon.getPrice(),
                                              null, null, 0);
                }else{
                    pay = new Pay(0, null,
                                  pay.getExtPayWay(),
                                  totalPay - myCoupon.getPrice());
                }
                // Whichever branch built pay, the chosen coupon id is attached to it.
                pay.setMyCouponId(myCoupon.getMyCouponId());
                tvCouponRevoke.setVisibility(View.VISIBLE);
                tvMoreCoupon.setVisibility(View.GONE);
            }
            // A password set successfully lets the pay button's action continue.
            if (requestCode == 11){
                if (isSubmitNeed()){
                    submitOrders();
                }else{
                    payOrders();
                }
            }
        }
    }

    @Override
    public void onResponse(int requestCode, Status status, String data) {
        // For 58 (image upload) the dialog stays up, since a successful upload goes straight on to
        // submitDailianOrder, which shows it again.
        if (customProgress.isShowing() && requestCode != 58){
            customProgress.dismiss();
        }

        // This state is handled as a wrong wallet password: the stored hash is cleared, so
        // payOrders reopens the popup while retries remain. Example: from 3, the first wrong entry
        // leaves 2 and prompts again.
        if (status.getState() == 22){
            passwordRetry --;
            Toast.show(this, getString(R.string.wallet_password_incorrect));
            pay.setWalletPassword(null);
            if (passwordRetry != 0){
                payOrders();
            }
        }else if (status.getState() == 42 && requestCode == 46){
            Toast.show(this, "该游戏无法进行充值操作");
        }else if (status.getState() == 94 && requestCode == 46){
            Toast.show(this, getString(R.string.chongzhi_order_invalid_game_account));
        }else if (status.getState() == 53 && (requestCode == 56 || requestCode == 55)){
            Toast.show(this, getString(R.string.dailian_order_expired));
        }else if ((requestCode == 55 || requestCode == 56) && (
                   status.getState() == 74 ||
                   status.getState() == 75 ||
                   status.getState() == 73)){
            Toast.show(this, "您所发布的账号有关联订单正在进行交易，请稍后再发布该订单");
        }else if (status.getState() == 42 && requestCode == 55){
            Toast.show(this, "该游戏无法进行代练发布操作");
        }else if (status.getState() == 76 && requestCode == 57){
            Toast.show(this, getString(R.string.dailian_receive_same_person));
        }else {
            // 47/56/76/57/95/102 为涉及支付的请求
            if (status.getState() == 31 && (requestCode == 47 || requestCode == 56 || requestCode == 76
                    || requestCode == 57 || requestCode == 95 || requestCode == 102)){
                EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.FAIL));
            }
            // Any other nonzero state is shown through ErrorCodeMapping, and payment requests also
            // end in FAIL, so onEvent closes the dialog and shows the failure toast.
            if (status.getState() != 0){
                ErrorCodeMapping.map(this, status);
                if (requestCode == 47 || requestCode == 56 || requestCode == 76 || requestCode == 57
                        || requestCode == 95 || requestCode == 102){
                    EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.FAIL));
                }
            } else if (requestCode == 45){
                // Refresh reply: the new user sets the wallet balance and the pay-method layout.
                user = User.parseUserObject(data, false);
                initMoneyLayout();
            } else if (requestCode == 46){
                // The created top-up order replaces the one from the intent, so the pay call (47)
                // uses the server's order id.
                chongzhiOrder = ChongzhiOrder.parseChongzhiOrderObject(data);
                payChongzhiOrder();
            } else if (requestCode == 101){
                String scAccountId = ScAccount.parseScAccountId(data);
                // The first top-up has no id until the server gives one; it is stored before
                // paying with request 102.
                scAccount.setScAccountId(scAccountId);
                paySCOrder();
            }else if (requestCode == 58){
                // The upload reply is merged into the boosting order, which is then submitted with
                // request 55.
                dailianOrder.parseDailianImageObject(data);
                submitDailianOrder();
            }else if (requestCode == 55){
                // Submit reply: the order is updated from the server and then paid with request
                // 56.
                dailianOrder.parseDailianOrderObject(data);
                payDailianOrder();
            }else if (requestCode == 47 ||
                    requestCode == 56 ||
                    requestCode == 76 ||
                    requestCode == 57 ||
                    requestCode == 95 ||
                    requestCode == 102 ){
                // Payment replies carry the updated user. A wallet-only payment is already
                // complete; an external way needs the signed content from the reply to start the
                // pay app, and a missing one ends in FAIL.
                user = User.parseUserObject(data, false);
                final String signResponseContent = Pay.parseSignResponseContent(data);
                if (pay.getExtPayWay() == null){
                    EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.SUCCESS));
                } else{
                    if (signResponseContent == null){
                        EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.FAIL));
                    }else{
                        startExtPay(signResponseContent);
                    }
                }
            } else {
                // Request codes not listed above are only logged.
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops pending requests, so no late reply arrives for this screen after it is closed.
        cancelRequest();
        setResult(RESULT_CANCELED);
    }

    /**
     * Creates the user service on first use and asks for the current user as request 45; the
     * progress dialog stays up until onResponse.
     */
    private void refreshUser(){
        if (userInfoService == null){
            userInfoService = UserInfoService.getInstance(this);
        }
        customProgress.show(false);
        userInfoService.refresh_user(45, user.getId(), user.getPassword());
    }

    private MyCoupon.CouponType getCouponType(){
        // Top-up and first top-up share the "cz" coupon type. Accepting a boosting order and
        // wallet top-up get null; their coupon row is also hidden in initData.
        return pageFrom.equals(PageFrom.From.CZ.toString()) ? MyCoupon.CouponType.cz :
                  pageFrom.equals(PageFrom.From.SC.toString()) ? MyCoupon.CouponType.cz :
                  pageFrom.equals(PageFrom.From.DLSUBMIT.toString()) ? MyCoupon.CouponType.dl:
                  pageFrom.equals(PageFrom.From.KJ.toString()) ? MyCoupon.CouponType.kj : null ;
    }

    /**
     * True means the order must be created on the server before paying. Top-up, placed boosting
     * and kaiju orders skip that step only when their state is "unpay". Example: state null gives
     * true, "unpay" gives false, and any other state gives true. Kaiju, boosting accept and wallet
     * top-up call the same method in submitOrders and payOrders, so for them the result makes no
     * difference.
     */
    private boolean isSubmitNeed(){
        boolean result = true;//请求订单
        if (pageFrom.equals(PageFrom.From.CZ.toString())){
            result = (chongzhiOrder.getState() == null || !chongzhiOrder.getState().equals(
                    "unpay")) ? true : false;
        } else if (pageFrom.equals(PageFrom.From.SC.toString())) {
            // 首充订单总是先提交
        } else if (pageFrom.equals(PageFrom.From.DLSUBMIT.toString())){
            result = (dailianOrder.getState() == null || !dailianOrder.getState().equals("unpay")) ?
                      true : false;
        } else if (pageFrom.equals(PageFrom.From.DLRECEIVE.toString()) || pageFrom.equals(PageFrom.From.WALLETCHONGZHI.toString())){

        } else if (pageFrom.equals(PageFrom.From.KJ.toString())){
            result = (kaijuOrder.getState() == null || !kaijuOrder.getState().equals("unpay")) ?
                    true : false;
        } else {
            Log.error(getClass(), "invalid page from " + pageFrom);
        }
        return result;
    }

    /**
     * First step of each kind; its reply continues in onResponse. Placed boosting orders start
     * with the image upload.
     */
    private void submitOrders(){
        if (pageFrom.equals(PageFrom.From.CZ.toString())){
            submitChongzhiOrder();
        } else if (pageFrom.equals(PageFrom.From.SC.toString())) {
            submitSCOrder();
        } else if (pageFrom.equals(PageFrom.From.DLSUBMIT.toString())){
            uploadDailianImages();
        } else if (pageFrom.equals(PageFrom.From.DLRECEIVE.toString())){
            receiveDailianOrder();
        } else if (pageFrom.equals(PageFrom.From.KJ.toString())){
            payKaijuOrder();
        } else if (pageFrom.equals(PageFrom.From.WALLETCHONGZHI.toString())){
            payWalletChongzhi();
        }
    }

    /**
     * Pay step without creating an order; also entered again from onMaxLength and after a wrong
     * password.
     */
    private void payOrders(){
        if (pageFrom.equals(PageFrom.From.CZ.toString())){
            payChongzhiOrder();
        } else if (pageFrom.equals(PageFrom.From.SC.toString())) {
            paySCOrder();
        } else if (pageFrom.equals(PageFrom.From.DLSUBMIT.toString())){
            payDailianOrder();
        } else if (pageFrom.equals(PageFrom.From.DLRECEIVE.toString())){
            receiveDailianOrder();
        } else if (pageFrom.equals(PageFrom.From.KJ.toString())){
            payKaijuOrder();
        } else if (pageFrom.equals(PageFrom.From.WALLETCHONGZHI.toString())){
            payWalletChongzhi();
        }
    }

    /**
     * Opens the finished screen with the order id, price and order type, then sets RESULT_OK and
     * closes this activity. When an analytics event id is set, Umeng records it with the price in
     * hundredths. Example: 12.5 gives 1250.
     */
    private void payDone(Context context, float price){
        Intent intent = new Intent(context, PayDoneFinishActivity.class);
        //友盟统计
        String eventId = null;
        Map<String, String> map_value = new HashMap<String, String>();

        if (pageFrom.equals(PageFrom.From.CZ.toString())){
            eventId = "GameCharge";
            intent.putExtra("shouyouxia.Order.id", chongzhiOrder.getOrderId());
            intent.putExtra("shouyouxia.Order.price", chongzhiOrder.getPrice());
            intent.putExtra("shouyouxia.type", Constant.OrderType.Chongzhi);
        }
        if (pageFrom.equals(PageFrom.From.SC.toString())) {
            eventId = "SCPay";
            intent.putExtra("shouyouxia.Order.id", scAccount.getScAccountId());
            intent.putExtra("shouyouxia.Order.price", scAccount.getPrice());
            intent.putExtra("shouyouxia.type", Constant.OrderType.Shouchong);
        }
        if (pageFrom.equals(PageFrom.From.DLSUBMIT.toString())){
            eventId = "DLPay";
            intent.putExtra("shouyouxia.Order.id", dailianOrder.getOrderId());
            intent.putExtra("shouyouxia.Order.price", dailianOrder.getDailianPrice());
            intent.putExtra("shouyouxia.type", Constant.OrderType.DLSubmit);
        }
        if (pageFrom.equals(PageFrom.From.DLRECEIVE.toString())){
            //友盟统计
            HashMap<String, String> map = new HashMap<String, String>();
            // Accepting a boosting order also logs its own Umeng event and schedules the start
            // reminder before the common result handling.
            map.put("type", "AcceptDL");
            MobclickAgent.onEvent(context, "AcceptDL", map);
            //本地推送
            pushLocalNotification(dailianOrder);

            eventId = "DLYaJin";
            intent.putExtra("shouyouxia.Order.id", dailianOrder.getOrderId());
            intent.putExtra("shouyouxia.Order.price", dailianOrder.getDailianPrice());
            intent.putExtra("shouyouxia.type", Constant.OrderType.DLAccept);
        }
        if (pageFrom.equals(PageFrom.From.KJ.toString())){
            eventId = "KJPay";
            intent.putExtra("shouyouxia.Order.id", kaijuOrder.getOrderId());
            intent.putExtra("shouyouxia.Order.price", kaijuOrder.getPrice());
            intent.putExtra("shouyouxia.type", Constant.OrderType.KaijuBuy);
        }
        if (pageFrom.equals(PageFrom.From.WALLETCHONGZHI.toString())){
            // No order object exists for a wallet top-up, so the id extra is a fixed text and the
            // price is the price argument.
            intent.putExtra("shouyouxia.Order.id", "暂无订单编号");
            intent.putExtra("shouyouxia.Order.price", price);
            intent.putExtra("shouyouxia.type", Constant.OrderType.WalletChongzhi);
        }

        // Wallet top-up sets no event id, so no value event is sent for it.
        if (eventId != null){
            map_value.put("type", eventId);
            // The cast truncates, so fractions of a hundredth are dropped.
            MobclickAgent.onEventValue(context, eventId, map_value, (int)(price * 100) );
        }

        ((Activity)context).setResult(RESULT_OK);
        context.startActivity(intent);
        ((Activity)context).finish();

    }

    /**
     * Shows the progress dialog, then hands the signed content to Alipay or WeChat depending on
     * the pay way.
     */
    private void startExtPay(final String signResponseContent){
        customProgress.show(false);
        if (pay.getExtPayWay().equals(WayOfPay.ali.toString())){
            // PayTask.pay is called off the main thread, on a new thread, and its result string
            // reaches the main side through payHandler.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(OrderSubmitActivity.this);
                    String result = alipay.pay(signResponseContent, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Read back by PayHandler as the request code passed to handle_ali_pay_result.
                    msg.arg1 = 1;
                    payHandler.sendMessage(msg);
                }
            };
            Thread thread = new Thread(payRunnable);
            thread.start();
        }else if (pay.getExtPayWay().equals(WayOfPay.weixin.toString())){
            IWXAPI msgApi = WXAPIFactory.createWXAPI(this, WEIXIN_APPID);
            // Without the WeChat app the payment ends at once in FAIL.
            if (!msgApi.isWXAppInstalled()){
                Toast.show(this, "未安装微信，无法完成微信支付");
                EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.FAIL));
            }else{
                msgApi.registerApp(WEIXIN_APPID);
                // The signed reply content is parsed into a PayReq and sent to WeChat.
                PayReq req = WeixinPayRequest.parseWeixinPayRequestObject(signResponseContent);
                msgApi.sendReq(req);
            }
        }
    }

    /**
     * Creates the top-up order as request 46; the reply runs payChongzhiOrder with the server's
     * order.
     */
    private void submitChongzhiOrder(){
        if (chongzhiService == null){
            chongzhiService = ChongzhiService.getInstance(this);
        }
        customProgress.show(false);
        chongzhiService.submitChongzhiOrder(46,
                                                   contents,
                                                   gameId,
                                                   chongzhiOrder.getGameAccount(),
                                                   user.getId(),
                                                   chongzhiOrder.getRest());
    }

    private void payChongzhiOrder(){
        // A wallet share without a password opens the popup first; onMaxLength stores the hash and
        // calls back here through payOrders. Here and in paySCOrder the popup is shifted up by
        // gpv_y_offset, while the other pay methods center it with no offset.
        if (pay.getWalletPay() > 0.0f && pay.getWalletPassword() == null){
            passwordPopupWindow.showAtLocation(tvCouponType, Gravity.CENTER, 0, - (int)getResources().getDimension(R.dimen.gpv_y_offset));
        }else {
            if (chongzhiService == null) {
                chongzhiService = ChongzhiService.getInstance(this);
            }
            customProgress.show(false);
            // Pays with request 47, sending the current pay, including any coupon id and password
            // hash.
            chongzhiService.payChongzhiOrder(47,
                    chongzhiOrder.getOrderId(), user.getId(), pay);
        }
    }

    private void submitSCOrder(){
        if (scService == null){
            scService = ScService.getInstance(this);
        }
        customProgress.show(false);
        // Creates the first top-up account as request 101; onResponse stores the returned id and
        // then pays.
        scService.submit(101,
                         gameId,
                         user.getId(),
                         contents);
    }

    /**
     * Same password gate as payChongzhiOrder, then pays with request 102 using the id from the 101
     * reply.
     */
    private void paySCOrder(){
        if (pay.getWalletPay() > 0.0f && pay.getWalletPassword() == null){
            passwordPopupWindow.showAtLocation(tvCouponType, Gravity.CENTER, 0, - (int)getResources().getDimension(R.dimen.gpv_y_offset));
        }else {
            if (scService == null){
                scService = ScService.getInstance(this);
            }
            customProgress.show(false);
            scService.pay(102,
                          scAccount.getScAccountId(),
                          user.getId(),
                          pay);
        }
    }

    private void submitDailianOrder(){
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }
        // Posted to the UI thread because this method is also reached from onResponse after an
        // image upload, not only from a click.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customProgress.show(false);
            }
        });
        // Submits with request 55; the reply updates the order and calls payDailianOrder.
        dailianService.submitDailianOrder(55, dailianOrder, dailianOrder.getGame().getGameId());
    }

    /**
     * Splits the stored image list on "<d>" and uploads the files that still exist as request 58.
     * Example: "a.jpg<d>b.jpg" with only a.jpg on disk uploads just a.jpg. Missing files are
     * skipped without notice.
     */
    private void uploadDailianImages(){
        if (TextUtils.isEmpty(dailianOrder.getImages())){
            submitDailianOrder();//无图可传
        }else {
            if (dailianService == null) {
                dailianService = DailianService.getInstance(this);
            }
            String[] imageFiles = Format.deformatImagesStoreInDB(dailianOrder.getImages(), "<d>");
            List<File> files = new ArrayList<File>(imageFiles.length);
            for (String imageFile : imageFiles) {
                File file = new File(imageFile);
                if (file.exists()) {
                    files.add(file);
                }
            }
            customProgress.show(false);
            dailianService.uploadImages(58, files);
        }
    }

    private void payDailianOrder(){
        // Same password gate as the other pay methods, then request 56 for the placed order.
        if (pay.getWalletPay() > 0.0f && pay.getWalletPassword() == null){
            passwordPopupWindow.showAtLocation(tvCouponType, Gravity.CENTER, 0, 0);
        }else{
            customProgress.show(false);
            if (dailianService == null) {
                dailianService = DailianService.getInstance(this);
            }

            dailianService.payDailianOrder(56,user.getId(),
                                                   dailianOrder.getOrderId(),
                                                   pay);
        }
    }

    private void receiveDailianOrder(){
        // Accepting sends the start time along with pay as request 57; its success schedules the
        // reminder in payDone.
        if (pay.getWalletPay() > 0.0f && pay.getWalletPassword() == null){
            passwordPopupWindow.showAtLocation(tvCouponType, Gravity.CENTER, 0, 0);
        }else {
            if (dailianService == null) {
                dailianService = DailianService.getInstance(this);
            }
            customProgress.show(false);
            dailianService.receiveDailianOrder(57,
                    user.getId(), dailianOrder.getOrderId(), dailianOrder.getDlStartTime(), pay);
        }
    }

    private void payKaijuOrder(){
        // Same password gate, then request 76 for the kaiju order.
        if (pay.getWalletPay() > 0.0f && pay.getWalletPassword() == null){
            passwordPopupWindow.showAtLocation(tvCouponType, Gravity.CENTER, 0, 0);
        }else{
            if (kaijuService == null){
                kaijuService = KaijuService.getInstance(this);
            }
            customProgress.show(false);
            kaijuService.payKaijuOrder(76, user.getId(), kaijuOrder.getOrderId(), pay);
        }
    }

    /**
     * Sends the top-up as request 95 with pay as it stands, without the wallet-password prompt the
     * other pay methods use.
     */
    private void payWalletChongzhi(){
        if (userInfoService == null){
            userInfoService = UserInfoService.getInstance(this);
        }
        customProgress.show(false);
        userInfoService.recharge_wallet(95, user.getId(), pay);
    }

    @Subscribe
    public void onEvent(PayResultEvent event){
        if (customProgress.isShowing()){
            customProgress.dismiss();
        }
        if (event.getPayResult() == PayResultEvent.PayResult.SUCCESS){
            payDone(this, totalPay);
        }
        if (event.getPayResult() == PayResultEvent.PayResult.FAIL){
            Toast.show(this, getString(R.string.ordersubmit_pay_failed));
        }
        if (event.getPayResult() == PayResultEvent.PayResult.CANCEL){
            Toast.show(this, getString(R.string.ordersubmit_pay_user_cancel));
        }
        if(event.getPayResult() == PayResultEvent.PayResult.UNKNOWN){
            Toast.show(this, getString(R.string.ordersubmit_pay_result_unknown));
        }

    }

    /**
     * Static and holding only a weak reference to the activity, so a pending Alipay message does
     * not keep the activity alive.
     */
    static class PayHandler extends Handler{
        WeakReference<Context> contextWeakReference;

        PayHandler(Context context){
            contextWeakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextWeakReference.get();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Taken from arg1, which startExtPay sets to 1.
                    int requestCode = msg.arg1;
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    handle_ali_pay_result(context, payResult, requestCode);
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.show(context, "检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Status "9000" with a passing check posts SUCCESS, "8000" posts UNKNOWN, and any other status
     * posts FAIL. If anything throws, the stack trace is printed and no event is posted, so the
     * progress dialog stays up.
     */
    private static void handle_ali_pay_result(Context context, PayResult payResult, int requestCode){
        try {
            //对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000") && verifyAliPayResult(resultInfo)) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.SUCCESS));
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                Log.info(OrderSubmitActivity.class, " 支付失败");
                if(TextUtils.equals(resultStatus, "8000")){
                    EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.UNKNOWN));
                }else{
                    Log.info(OrderSubmitActivity.class, "支付结果为" + resultStatus);
                    EventBus.getDefault().post(new PayResultEvent(PayResultEvent.PayResult.FAIL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true for any input, so the "9000" status alone decides SUCCESS.
     */
    private static boolean verifyAliPayResult(String result){
        //客户端不做验签
        return true;
    }

    /**
     * Compared by toString against the external pay way stored in pay; startExtPay acts on ali and
     * weixin.
     */
    private enum WayOfPay{
        ali, weixin, union;
    }

    /**
     * Cancels the requests of each service that exists and drops it, so the next submit or pay
     * call gets a fresh instance through getInstance.
     */
    private void cancelRequest() {
        if (chongzhiService != null) {
            chongzhiService.cancelAllRequest();
            chongzhiService = null;
        }
        if (dailianService != null) {
            dailianService.cancelRequest();
            dailianService = null;
        }
        if(userInfoService!=null) {
            userInfoService.cancel_all_request();
            userInfoService = null;
        }
        if (scService != null){
            scService.cancelAllRequest();
            scService = null;
        }
    }

    /**
     * Schedules a reminder broadcast one hour before the boosting start time parsed with
     * WheelTime.dateFormat. If that moment has passed, it fires one minute from now instead.
     * Example: start 20:00 gives 19:00; at 19:30 it gives 19:31. A parse error or missing id is
     * caught and printed, and no alarm is set.
     */
    private static  void pushLocalNotification(DailianOrder dailianOrder){
        try {
            if ( dailianOrder != null){

                Calendar cal = Calendar.getInstance();
                Date deptTime = WheelTime.dateFormat.parse(dailianOrder.getDlStartTime());

                cal.setTime(deptTime);
                cal.add(Calendar.HOUR, -1);

                if (cal.getTimeInMillis() < System.currentTimeMillis()){
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.add(Calendar.MINUTE, 1);
                }

                Intent alarmIntent = new Intent(ShouYouXiaApplication.getInstance(),
                        DailianOrderLocalNotificationReceiver.class);

                alarmIntent.putExtra("shouyouxia.notification.content"
                        , String.format("您承接的代练订单：%s即将开始，请在订单详情页面获取账号信息。如有疑问，请联系手游侠客服！",
                        dailianOrder.getOrderId()));

                alarmIntent.putExtra("shouyouxia.notification.ticker"
                        , "代练订单即将开始");
                alarmIntent.putExtra("shouyouxia.notification.title"
                        , "代练订单即将开始");
                alarmIntent.putExtra("shouyouxia.DailianOrder.id"
                        , dailianOrder.getOrderId());
                alarmIntent.putExtra("shouyouxia.PageFrom"
                        , "MYORDER");

                // The order id's hash code is the request code, so scheduling the same order again
                // replaces its earlier alarm instead of adding one.
                PendingIntent pendIntent = PendingIntent.getBroadcast(ShouYouXiaApplication.getInstance(),
                        dailianOrder.getOrderId().hashCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) ShouYouXiaApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm goes off.
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendIntent);

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
