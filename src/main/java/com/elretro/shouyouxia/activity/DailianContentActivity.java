/*
 * Lets the user choose how a boosting order is secured, enter the game account it is for, and hand
 * the order on to submission. The type is one of three radio buttons: a six-digit private code
 * ("normal"), a deposit ("yajin"), or a premium level ("sup" to "sup9"). The tag string of the
 * current choice is kept in dlType. Each click, focus change or popup pick sets dlType and then
 * calls reformatDailianType, which checks the matching button and writes the amount to pay.
 * Confirm validates the form and opens a warning screen; only when that returns OK is the order
 * filled in, the account saved per game, and the submit screen started, whose OK result closes
 * this activity.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.FloatingScrollTextView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Constant;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.popupwindow.MyMenuPopupWindow;
import com.elretro.shouyouxia.sqlite.DaiLianAccountTable;

public class DailianContentActivity extends Activity implements ServiceListener, MyMenuPopupWindow.OnPopupMenuItemClickListener {

    /**
     * Read from the launching intent and used without a null check by the price, account and popup
     * code, so the activity needs an intent that carries an order with a game.
     */
    private DailianOrder dailianOrder;

    private RadioButton rbDailianPrivate;
    private EditText etDailianPrivate;
    private RadioButton rbDailianSup;
    private RadioButton rbDailianYajin;
    private EditText etDailianYajin;
    private TextView tvTotalPricePay;
    private TextView tvDailianSup;
    private TextView tvDailianYajin;
    private EditText etDailianGameAccount;
    private EditText etDailianGameAccountPassword;
    private EditText etDailianGameAccountServer;
    private EditText etDailianGameAccountServerName;
    private EditText etDailianGameAccountRoleName;
    private EditText etDailianGameAccountExtraContact;


    /**
     * Holds "normal", "yajin" or "sup" to "sup9", taken from the radio tags; an empty or unknown
     * value leaves every type radio unchecked after reformatDailianType.
     */
    private String dlType = "";
    private float DefaultPrice;

    private CustomProgress customProgress;
    private UserInfoService userInfoService;


    private FloatingScrollTextView floatingScrollTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dailian_content);

        DefaultPrice = 10.0f;
        customProgress = new CustomProgress(this);

        // Must run before any init call below, since each of them reads prices or the game from
        // dailianOrder.
        getDailianOrderIntent();

        rbDailianPrivate = (RadioButton) findViewById(R.id.rbDailianPrivate);
        etDailianPrivate = (EditText) findViewById(R.id.etDailianPrivate);

        rbDailianSup = (RadioButton) findViewById(R.id.rbDailianSup);

        rbDailianYajin = (RadioButton) findViewById(R.id.rbDailianYajin);
        etDailianYajin = (EditText) findViewById(R.id.etDailianYajin);
        tvTotalPricePay = (TextView) findViewById(R.id.tvTotalPricePay);
        tvDailianSup = (TextView) findViewById(R.id.tvDailianSup);
        tvDailianYajin = (TextView) findViewById(R.id.tvDailianYajin);

        etDailianGameAccount = (EditText) findViewById(R.id.etDailianGameAccount);
        etDailianGameAccountPassword = (EditText) findViewById(R.id.etDailianGameAccountPassword);
        etDailianGameAccountServer = (EditText) findViewById(R.id.etDailianGameAccountServer);
        etDailianGameAccountServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // String.matches needs the whole text to match, so the field accepts 1 to 10
                // digits only. The setText below fires this watcher again, so a pasted "12a3" is
                // trimmed to "12a" and then to "12"; the cursor goes to the end of what is left.
                if (!isEmpty(s.toString()) && !s.toString().matches("^\\d{1,10}")) {
                    etDailianGameAccountServer.setText(s.toString().substring(0, s.length() - 1));
                    etDailianGameAccountServer.setSelection(etDailianGameAccountServer.length());
                }
            }
        });


        etDailianGameAccountServerName = (EditText) findViewById(R.id.etDailianGameAccountServerName);
        etDailianGameAccountRoleName = (EditText) findViewById(R.id.etDailianGameAccountRoleName);
        etDailianGameAccountExtraContact = (EditText) findViewById(R.id.etDailianGameAccountExtraContact);



        // Parses a typed deposit amount, stores it as a Float in the field's tag, and switches the
        // type to deposit.
        etDailianYajin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text containing the R.string.CHN string is skipped, so only plain typed digits
                // are parsed here; an empty field, as after setText(null), is skipped too.
                if (s != null && !(s.toString().trim().equals("")) && !s.toString().contains(getString(R.string.CHN))) {
                    String strPrice = s.toString().replace(getString(R.string.CHN), "");
                    // The deposit allows 1 to 4 digits, so at most 9999. Any other text loses its
                    // last character, and setText re-enters this watcher until the rest matches;
                    // the text that is left is then read back.
                    if (!strPrice.matches("^\\d{1,4}")) {
                        strPrice = strPrice.substring(0, strPrice.length() - 1);
                        etDailianYajin.setText(strPrice);
                        strPrice = etDailianYajin.getText().toString();
                        etDailianYajin.setSelection(strPrice.length());
                    }
                    if (!strPrice.equals("")) {
                        // The parsed deposit lives in the tag, not the text; checkDailianYajin and
                        // onActivityResult read it from there, so the tag must be a Float whenever
                        // they run.
                        etDailianYajin.setTag(Float.parseFloat(strPrice));
                        dlType = rbDailianYajin.getTag().toString();
                        tvDailianYajin.setText(Format.formatToFloatPriceTag(DailianOrder.getDailianPrice(dlType, dailianOrder.getPrice()), getString(R.string.CHN), true));
                        reformatDailianType();

                        // Drops the first character of the formatted price; the rest must parse as
                        // a float later, when the total is put into the submit intent.
                        tvTotalPricePay.setText(tvDailianYajin.getText().toString().substring(1));
                        // The hint shows half the order price, for example a price of 30 gives
                        // "¥15.0", the least deposit checkDailianYajin allows from a price of 20
                        // up.
                        float yaJin = dailianOrder.getPrice() / 2;
                        etDailianYajin.setHint("¥" + yaJin);
                    }
                }
            }
        });

        // Gaining focus clears the deposit and its tag and selects the deposit type, so a new
        // amount must be typed each time.
        etDailianYajin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etDailianYajin.setTag(0f);
                    etDailianYajin.setText(null);
                    dlType = rbDailianYajin.getTag().toString();
                    reformatDailianType();

                } else {
                    // On losing focus the stored Float is shown again as a formatted price.
                    etDailianYajin.setText(Format.formatToFloatPriceTag((Float) etDailianYajin.getTag(), getString(R.string.CHN), true));
                }
            }
        });

        TextView tvDailianConfirm = (TextView) findViewById(R.id.tvDailianConfirm);
        tvDailianConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is saved to the order here; that waits until the warning screen returns
                // RESULT_OK in onActivityResult.
                if (isAllInformationCorrect()) {
                    // 进入订单警告页面
                    Intent intent = new Intent(DailianContentActivity.this, OrderWarningActivity.class);
                    intent.putExtra("shouyouxia.type", Constant.OrderType.DLSubmit);

                    startActivityForResult(intent, RequestCode.OrderWarning);
                }


            }

        });

        // Focusing the code field selects the private-code type, and reformatDailianType then
        // clears the deposit text and sets its tag back to 0.
        etDailianPrivate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dlType = rbDailianPrivate.getTag().toString();
                    reformatDailianType();
                }
            }
        });

        // Each tip click builds a new popup and keeps only the latest in floatingScrollTextView.
        View sup = findViewById(R.id.tvSupTip);
        sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingScrollTextView = new FloatingScrollTextView(DailianContentActivity.this,
                        R.string.sup_tip_title, R.string.sup_tip_content);
                floatingScrollTextView.showAtLocation(view, Gravity.CENTER,0,0);
            }
        });

        View yaJin = findViewById(R.id.tvYajinTip);
        yaJin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingScrollTextView = new FloatingScrollTextView(DailianContentActivity.this,
                        R.string.yajin_tip_title, R.string.yajin_tip_content);
                floatingScrollTextView.showAtLocation(view, Gravity.CENTER,0,0);
            }
        });

        View privatePassword = findViewById(R.id.tvPrivateTip);
        privatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingScrollTextView = new FloatingScrollTextView(DailianContentActivity.this,
                        R.string.private_tip_title, R.string.private_tip_content);
                floatingScrollTextView.showAtLocation(view, Gravity.CENTER,0,0);
            }
        });

        // The order matters: initDailianType sets the tags that initDailianPrice reads, and
        // reformatDailianType then uses the initial "yajin" type to check the deposit radio and
        // fill in the total.
        initDailianType();
        initDailianPrice();
        reformatDailianType();

        // 自动补充游戏账户信息
        initGameAccountView();

        // Only for the one game named in isShowPopupWindow is the level menu built and the premium
        // button given the first level's label; for any other game mPopupMenu stays null and the
        // button offers the single premium type.
        if(isShowPopupWindow()){
            mPopupMenu = new MyMenuPopupWindow(this);
            mPopupMenu.setOnPopupMenuItemClickListener(this);
            rbDailianSup.setText(getString(R.string.youzhi_dailian_level_one));
        }else{
            rbDailianSup.setText(getString(R.string.dailian_request_dailian_sup));
        }

    }

    /**
     * True for null, empty or whitespace-only text.
     */
    private boolean isEmpty(String value) {
        return value == null || "".equals(value.trim());
    }

    private void getDailianOrderIntent() {
        dailianOrder = (DailianOrder) getIntent().getSerializableExtra("shouyouxia.DailianOrder");
    }

    /**
     * Non-null only when isShowPopupWindow was true in onCreate; onDlTypeClick calls dismiss on
     * it, so that callback relies on the menu having been built.
     */
    private MyMenuPopupWindow mPopupMenu;

    /**
     * Called by the level menu with an index from 0 to 9, which maps to tags "sup" and "sup1" to
     * "sup9" and the matching label; any other index changes nothing but still closes the menu.
     */
    @Override
    public void onDlTypeClick(int dlType) {
        switch (dlType){
            case 0:
                rbDailianSup.setTag("sup");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_one));
                reformatDailianType();
                break;
            case 1:
                rbDailianSup.setTag("sup1");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_two));
                reformatDailianType();
                break;
            case 2:
                rbDailianSup.setTag("sup2");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_three));
                reformatDailianType();
                break;
            case 3:
                rbDailianSup.setTag("sup3");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_four));
                reformatDailianType();
                break;
            case 4:
                rbDailianSup.setTag("sup4");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_five));
                reformatDailianType();
                break;
            case 5:
                rbDailianSup.setTag("sup5");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_six));
                reformatDailianType();
                break;
            case 6:
                rbDailianSup.setTag("sup6");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_seven));
                reformatDailianType();
                break;
            case 7:
                rbDailianSup.setTag("sup7");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_eight));
                reformatDailianType();
                break;
            case 8:
                rbDailianSup.setTag("sup8");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_nine));
                reformatDailianType();
                break;
            case 9:
                rbDailianSup.setTag("sup9");
                this.dlType = rbDailianSup.getTag().toString();
                rbDailianSup.setText(getString(R.string.youzhi_dailian_level_ten));
                reformatDailianType();
                break;
            default:
                break;
        }
        // The menu is closed for every index, including ones outside 0 to 9.
        mPopupMenu.dismiss();
    }

    /**
     * Tags give each radio and price label the type string that dlType and
     * DailianOrder.getDailianPrice work with; the premium label is tagged "sup" so its default
     * price is the first level's.
     */
    private void initDailianType() {
        rbDailianSup.setTag("sup");
        rbDailianYajin.setTag("yajin");
        rbDailianPrivate.setTag("normal");


        tvDailianSup.setTag("sup");
        tvDailianYajin.setTag("yajin");

        rbDailianYajin.setChecked(true);
        dlType = rbDailianYajin.getTag().toString();


        // Premium needs an order price of at least 10; a price of 9.5 unchecks the button, shows a
        // toast and leaves dlType as it was.
        rbDailianSup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dailianOrder.getPrice() < 10){
                    rbDailianSup.setChecked(false);
                    Toast.show(DailianContentActivity.this,"代练金额小于10块，无法发布优质代练订单");
                }else{
                    // Reads the button's current tag, so a level chosen earlier, for example
                    // "sup3", is kept when the button is clicked again.
                    dlType = rbDailianSup.getTag().toString();
                    if (mPopupMenu != null) {
                        int h = rbDailianSup.getHeight();
                        int w = rbDailianSup.getWidth();
                        mPopupMenu.setWidth(w);
                        // The menu is as wide as the button and seven button heights tall, so a
                        // 60-pixel button gives a 420-pixel menu.
                        mPopupMenu.setHeight(h*7);
                        mPopupMenu.showPopupWindow(rbDailianSup);
                    }
                    reformatDailianType();
                }
            }
        });
        rbDailianYajin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlType = rbDailianYajin.getTag().toString();
                reformatDailianType();
            }
        });
        rbDailianPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlType = rbDailianPrivate.getTag().toString();
                reformatDailianType();
            }
        });

    }

    /**
     * Fills in the premium and deposit prices for the order and starts the deposit tag at 0f so
     * the focus listener and checks can cast it.
     */
    private void initDailianPrice() {
        tvDailianSup.setText(Format.formatToFloatPriceTag(DailianOrder.getDailianPrice(tvDailianSup.getTag().toString(), dailianOrder.getPrice()), getString(R.string.CHN), true));
        etDailianYajin.setTag(0f);
        tvDailianYajin.setText(Format.formatToFloatPriceTag(DailianOrder.getDailianPrice(tvDailianYajin.getTag().toString(), dailianOrder.getPrice()), getString(R.string.CHN), true));
    }

    /**
     * Makes the radios, fields and total agree with dlType; every change of type ends here.
     */
    private void reformatDailianType() {
        // All three radios are cleared first, so the switch below leaves at most one checked.
        rbDailianSup.setChecked(false);
        rbDailianPrivate.setChecked(false);
        rbDailianYajin.setChecked(false);
        tvDailianYajin.setText(Format.formatToFloatPriceTag(DailianOrder.getDailianPrice(tvDailianYajin.getTag().toString(), dailianOrder.getPrice()), getString(R.string.CHN), true));
        // The string is turned into a number first so the ten premium levels can share one case
        // below.
        int dlTypeId = 0;
        switch (dlType) {
            case "yajin":
                dlTypeId = 1;
                break;
            case "sup":
                dlTypeId = 2;
                break;
            case "sup1":
                dlTypeId = 3;
                break;
            case "sup2":
                dlTypeId = 4;
                break;
            case "sup3":
                dlTypeId = 5;
                break;
            case "sup4":
                dlTypeId = 6;
                break;
            case "sup5":
                dlTypeId = 7;
                break;
            case "sup6":
                dlTypeId = 8;
                break;
            case "sup7":
                dlTypeId = 9;
                break;
            case "sup8":
                dlTypeId = 10;
                break;
            case "sup9":
                dlTypeId = 11;
                break;
            case "normal":
                dlTypeId = 0;
                break;
            default:
                dlTypeId = -1;
                break;
        }
        // Deposit keeps what was typed but clears the private code; private code and premium both
        // clear the deposit and its tag, so a later guarantee fee is 0 for them.
        switch (dlTypeId) {
            case 0:
                rbDailianPrivate.setChecked(true);
                etDailianYajin.setText(null);
                etDailianYajin.setTag(0f);
                // For a private code the total is the deposit-type price shown in tvDailianYajin,
                // the same value the deposit case uses.
                tvTotalPricePay.setText(tvDailianYajin.getText().toString().substring(1));
                break;
            case 1:
                rbDailianYajin.setChecked(true);
                etDailianPrivate.setText(null);
                tvTotalPricePay.setText(tvDailianYajin.getText().toString().substring(1));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Each premium level is priced from its own tag, so picking "sup2" updates both
                // the premium label and the total to that level's price.
                rbDailianSup.setChecked(true);
                etDailianYajin.setText(null);
                etDailianYajin.setTag(0f);
                etDailianPrivate.setText(null);
                tvDailianSup.setText(Format.formatToFloatPriceTag(DailianOrder.getDailianPrice(dlType, dailianOrder.getPrice()), getString(R.string.CHN), true));
                tvTotalPricePay.setText(tvDailianSup.getText().toString().substring(1));
                break;
            default:
                break;
        }
    }

    /**
     * Every request code goes to the default branch: a non-zero state is passed to
     * ErrorCodeMapping, and a zero state is only logged.
     */
    @Override
    public void onResponse(int requestCode, Status status, String result) {
        if (customProgress.isShowing())
            customProgress.dismiss();
        switch (requestCode) {
            default:
                if (status.getState() != 0)
                    ErrorCodeMapping.map(this, status);
                else
                    Log.info(getClass(), "onResponse unknown message comes " + requestCode);
                break;
        }
    }

    /**
     * Prefills the account fields from the row saved for this order's game; with no row the fields
     * stay as they are, and setting the server text also runs its digit filter.
     */
    private void initGameAccountView() {
        DaiLianAccountTable daiLianAccoutTable = DaiLianAccountTable.selectDaiLianWithGameId(dailianOrder.getGame().getGameId());
        if (daiLianAccoutTable != null) {
            etDailianGameAccount.setText(daiLianAccoutTable.getGameAccount());
            etDailianGameAccountPassword.setText(daiLianAccoutTable.getGamePassword());
            etDailianGameAccountServer.setText(daiLianAccoutTable.getGameServer());
            etDailianGameAccountServerName.setText(daiLianAccoutTable.getServerName());
            etDailianGameAccountRoleName.setText(daiLianAccoutTable.getGameRole());
            etDailianGameAccountExtraContact.setText(daiLianAccoutTable.getContactPhotoNo());
        }
    }

    /**
     * Only the deposit type is checked here; every other type passes, and a failed check shows one
     * toast and returns false.
     */
    private boolean checkDailianYajin() {

        boolean res = false;

        if (!dlType.equals("yajin"))
            res = true;
        else {
            // An empty field or a tag of 0f counts as no deposit.
            if (TextUtils.isEmpty(etDailianYajin.getText()) || ((Float) etDailianYajin.getTag() == 0f))
                Toast.show(DailianContentActivity.this, getString(R.string.dailian_request_missing_yajin));
            else {
                float YajinNum = (Float) etDailianYajin.getTag();
                float MoneyNum = dailianOrder.getPrice();
                // Below a price of 20 the deposit must be 10 to 40; from 20 up it must be between
                // half and 1.5 times the price. For example a price of 30 allows 15 to 45, so 12
                // or 50 is rejected and 20 passes.
                if (MoneyNum < 20f && YajinNum < 10f) {
                    Toast.show(DailianContentActivity.this, "订单金额少于20元，押金不得少于10元");
                } else if (MoneyNum < 20f && YajinNum > 40f) {
                    Toast.show(DailianContentActivity.this, "订单金额少于20元，押金不得多于40元");
                } else if (MoneyNum >= 20f && YajinNum < MoneyNum / 2) {
                    Toast.show(DailianContentActivity.this, "押金金额不得少于订单金额的一半");
                } else if (MoneyNum >= 20f && YajinNum > 1.5 * MoneyNum) {
                    Toast.show(DailianContentActivity.this, "押金金额不得多于订单金额的1.5倍");
                } else {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Checks in order: a type is chosen, the deposit rules hold, a private code is valid, then
     * account, password, role and server are filled, then the contact; the first failure shows its
     * toast and returns false.
     */
    private boolean isAllInformationCorrect() {
        boolean res = false;
        if (TextUtils.isEmpty(dlType)) {
            Toast.show(DailianContentActivity.this, getString(R.string.dailian_request_missing_dltype));
        } else if (checkDailianYajin()) {
            // The private code must be exactly 6 characters; the content check below runs only
            // after this, so it never sees an empty string.
            if (dlType.equals("normal") && (TextUtils.isEmpty(etDailianPrivate.getText()) || etDailianPrivate.getText().toString().length() != 6))
                Toast.show(DailianContentActivity.this, getString(R.string.dailian_request_missing_private));
            else if (dlType.equals("normal") && (isPrivatePasswordTooEasy(etDailianPrivate.getText().toString()) || isPrivatePasswordSame(etDailianPrivate.getText().toString()))) {
                Toast.show(DailianContentActivity.this, getString(R.string.dailian_request_easy_private));
            } else {
                // The server name is the one account field not required here.
                if (TextUtils.isEmpty(etDailianGameAccount.getText()) || TextUtils.isEmpty(etDailianGameAccountPassword.getText()) || TextUtils.isEmpty(etDailianGameAccountRoleName.getText()) || TextUtils.isEmpty(etDailianGameAccountServer.getText()))
                    Toast.show(DailianContentActivity.this, getString(R.string.dailian_request_missing_game_account));
                else if (TextUtils.isEmpty(etDailianGameAccountExtraContact.getText()))
                    Toast.show(DailianContentActivity.this, getString(R.string.dailian_request_missing_contact));
                else
                    res = true;
            }
        }
        return res;
    }

    /**
     * True when every character equals the first, such as "888888"; charAt(0) needs a non-empty
     * string, which the length check before the call ensures.
     */
    private boolean isPrivatePasswordSame(String privatePwd) {
        boolean res = false;
        char firstChar = privatePwd.charAt(0);
        for (int i = 1; i < privatePwd.length(); ++i) {
            if (privatePwd.charAt(i) != firstChar)
                return res;
        }
        res = true;
        return res;
    }

    private boolean isPrivatePasswordTooEasy(String privatePwd) {
        return privatePwd.equals("123456");
    }

    /**
     * Cancels pending requests and drops the service, so a second call does nothing.
     */
    private void cancelRequest() {
        if (userInfoService != null) {
            userInfoService.cancel_all_request();
            userInfoService = null;
        }
    }

    /**
     * Reuses the order's existing account when its name equals the typed one and overwrites its
     * details; otherwise builds a new account from the fields, then stores the result on the order
     * and in the per-game table.
     */
    private void updateGameAccount() {
        GameAccount newAccount = dailianOrder.getGameAccount();
        // A changed account name gives a new account object, not an edit of the old one.
        if (newAccount != null && newAccount.getGameAccount().equals((etDailianGameAccount.getText().toString()))) {
            newAccount.update(etDailianGameAccountPassword.getText().toString(), etDailianGameAccountServer.getText().toString(), etDailianGameAccountRoleName.getText().toString(), etDailianGameAccountExtraContact.getText().toString());
            newAccount.setServerName(etDailianGameAccountServerName.getText().toString());
        } else {
            newAccount = new GameAccount(etDailianGameAccount.getText().toString(), etDailianGameAccountPassword.getText().toString(), etDailianGameAccountServer.getText().toString(), etDailianGameAccountRoleName.getText().toString());
            newAccount.setServerName(etDailianGameAccountServerName.getText().toString());
            newAccount.setExtPhoneNum(etDailianGameAccountExtraContact.getText().toString());
        }
        // 更新游戏账户信息.
        dailianOrder.setGameAccount(newAccount);

        // Keeps one saved row per game id: an existing row is overwritten and saved, otherwise a
        // new row is created, and initGameAccountView reads it back next time.
        DaiLianAccountTable daiLianAccoutTable = DaiLianAccountTable.selectDaiLianWithGameId(dailianOrder.getGame().getGameId());
        if (daiLianAccoutTable != null) {
            daiLianAccoutTable.update(newAccount.getGameAccount(), newAccount.getGamePassword(), newAccount.getGameRoleName(), newAccount.getGameServer(), newAccount.getServerName(), newAccount.getExtPhoneNum());
            daiLianAccoutTable.save();
        } else {
            daiLianAccoutTable = new DaiLianAccountTable(dailianOrder.getGame().getGameId(), newAccount);
            daiLianAccoutTable.save();
        }


    }

    /**
     * Both branches act only on RESULT_OK; a cancelled warning or submit screen leaves the form
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A successful submission closes this screen and reports OK to its caller.
            if (requestCode == RequestCode.SUBMIT_DAILIAN_REQUEST) {
                setResult(RESULT_OK);
                finish();
            }

            // The deposit tag becomes the guarantee fee, which is 0 for any type but deposit.
            if (requestCode == RequestCode.OrderWarning) {
                // 在跳转之前更新数据,只有在提交订单成功的时候才更新游戏信息
                dailianOrder.setGuranteeFee((Float) etDailianYajin.getTag());

                dailianOrder.setDltype(dlType);
                // Only the private-code type carries an extraction code, taken from the
                // six-character field.
                if (dlType.equals(rbDailianPrivate.getTag().toString())) {
                    dailianOrder.setDltype("normal");
                    dailianOrder.setExtractionCode(etDailianPrivate.getText().toString());
                }

                // 更新游戏账户信息
                updateGameAccount();

                // 跳转页面
                Intent mIntent = new Intent(this, OrderSubmitActivity.class);
                Bundle bundle = new Bundle();
                dailianOrder.setSubmitbyme(true);
                bundle.putSerializable("shouyouxia.DailianOrder", dailianOrder);
                mIntent.putExtra("shouyouxia.PageFrom", PageFrom.map(this));
                // The total's text must parse as a float here, which holds for the prices written
                // through substring(1).
                mIntent.putExtra("shouyouxia.TotalMoney", Float.parseFloat(tvTotalPricePay.getText().toString()));
                mIntent.putExtras(bundle);
                cancelRequest();// 取消所有的请求

                startActivityForResult(mIntent, RequestCode.SUBMIT_DAILIAN_REQUEST);
            }
        }
    }

    /**
     * True only when an order is present and its game name equals one fixed name; onCreate uses
     * this to decide whether premium levels come from a popup.
     */
    private boolean isShowPopupWindow() {
        boolean result = false;
        if (dailianOrder != null && dailianOrder.getGame().getGameName().equals("王者荣耀")) {
            result = true;
        }
        return result;
    }
}
