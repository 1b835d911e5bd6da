/*
 * Recharge order screen. Choosing a game launches GameListActivity; an OK result clears the old
 * state and requests that game's recharge items and saved account from ChongzhiService. The reply
 * arrives in onResponse and fills the item list and the account fields. Quantity changes in the
 * popup keep running totals of piece count, original price and discounted price. Confirm validates
 * the form, copies the fields into a GameAccount and starts OrderSubmitActivity with the order,
 * the per-item counts and the total. An OK result from that screen finishes this one.
 */
package com.elretro.shouyouxia.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.ChongzhiContentViewAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.GridViewNoScroll;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.chongzhi.ChongzhiService;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.Chongzhi;
import com.elretro.shouyouxia.model.ChongzhiOrder;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.popupwindow.ChongzhiItemSelectPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ChongzhiActivity extends ChongzhiAbstractActivity implements ServiceListener {

    private TextView tvChongzhiGameChoose;
    private TextView tvChongzhiOriginalPrice;
    private TextView tvProductNum;
    private TextView tvTotalPrice;
    private TextView tvTotalPricePay;
    private EditText etChongzhiGameAccount;
    private EditText etChongzhiGameAccountPassword;
    private EditText etChongzhiGameAccountServer;
    private EditText etChongzhiGameAccountServerName;
    private EditText etChongzhiGameAccountRoleName;
    private EditText etChongzhiGameAccountExtPhoneNum;
    private EditText etRest;
    /**
     * Running totals: changed only by num_increase_decrease and zeroed by rollBackLayout.
     */
    private int productNum = 0;
    private float totalPriceOrig = 0.00f;
    private float totalPrice = 0.00f;
    private Game gameSelected;
    private GameAccount gameAccount;
    private CustomProgress customProgress;
    private ChongzhiService chongzhiService;
    private TextView tvDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the base onCreate looks up the grid view inside
        // this layout.
        setContentView(R.layout.activity_chongzhi);
        super.onCreate(savedInstanceState);
        TextView tvChongzhiOriginalPriceTag = (TextView) findViewById(R.id.tvChongzhiOriginalPriceTag);
        tvChongzhiOriginalPrice = (TextView) findViewById(R.id.tvChongzhiOriginalPrice);
        tvChongzhiGameChoose = (TextView) findViewById(R.id.tvChongzhiGameChoose);
        tvProductNum = (TextView) findViewById(R.id.tvProductNum);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvTotalPricePay = (TextView) findViewById(R.id.tvTotalPricePay);
        etChongzhiGameAccount = (EditText) findViewById(R.id.etChongzhiGameAccount);
        etChongzhiGameAccountPassword = (EditText) findViewById(R.id.etChongzhiGameAccountPassword);
        etChongzhiGameAccountServer = (EditText) findViewById(R.id.etChongzhiGameAccountServer);
        etChongzhiGameAccountServerName = (EditText) findViewById(R.id.etChongzhiGameAccountServerName);
        etChongzhiGameAccountRoleName = (EditText) findViewById(R.id.etChongzhiGameAccountRoleName);
        etChongzhiGameAccountExtPhoneNum = (EditText) findViewById(R.id.etChongzhiGameAccountExtPhoneNum);
        etRest = (EditText) findViewById(R.id.etRest);
        gvChongzhiNumIncDecSelectorContainer = (GridViewNoScroll) findViewById(R.id.gvChongzhiNumIncDecSelectorContainer);
        tvDivider = (TextView) findViewById(R.id.tvDivider);
        customProgress = new CustomProgress(this);
        contents = new HashMap<String, Integer>();

        tvChongzhiGameChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChongzhiActivity.this,
                        GameListActivity.class);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(ChongzhiActivity.this));
                // Drops any pending fetch before leaving; the new game's data is requested again
                // in onActivityResult.
                ChongzhiActivity.this.cancelRequest();
                startActivityForResult(intent, RequestCode.GAME_LIST_CODE);
            }
        });

        // Both the original price and its label are drawn struck through, marking them as the
        // pre-discount amount beside the paid total.
        tvChongzhiOriginalPrice.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        tvChongzhiOriginalPriceTag.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tvChongzhiConfirm = (TextView) findViewById(R.id.tvChongzhiConfirm);
        tvChongzhiConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllInformationCorrect()) {
                    // A previously loaded account is reused. If the user typed a different account
                    // name, its id is set to 0 so the loaded id is not attached to another
                    // account.
                    if (gameAccount == null) {
                        gameAccount = new GameAccount();
                    } else {
                        if (!gameAccount.getGameAccount().equals(
                                etChongzhiGameAccount.getText().toString())) {
                            gameAccount.setGameAccountId(0);
                        }
                    }
                    gameAccount.setGameAccount(etChongzhiGameAccount.getText()
                            .toString());
                    gameAccount
                            .setGamePassword(etChongzhiGameAccountPassword
                                    .getText().toString());
                    gameAccount.setGameServer(etChongzhiGameAccountServer
                            .getText().toString());
                    gameAccount.setServerName(etChongzhiGameAccountServerName
                            .getText().toString());
                    gameAccount
                            .setGameRoleName(etChongzhiGameAccountRoleName
                                    .getText().toString());
                    gameAccount
                            .setExtPhoneNum(etChongzhiGameAccountExtPhoneNum
                                    .getText().toString());
                    submitChongzhiOrder();
                }
            }
        });
        final View llChongzhiContent = findViewById(R.id.llChongzhiContent);
        llChongzhiContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only after items have been loaded for a chosen game. Its target
                // is the on-screen position of this row.
                if (chongzhis == null || chongzhis.size() == 0) {
                    Toast.show(ChongzhiActivity.this,
                            getString(R.string.chongzhi_game_name_choose_hint));
                } else {
                    int[] location = new int[2];
                    llChongzhiContent.getLocationOnScreen(location);
                    itemSelectPopupWindow.setLocationTarget(location);
                    itemSelectPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void init_adapter() {
        contentViewAdapter = new ChongzhiContentViewAdapter(this);
    }

    @Override
    protected void init_popup_window() {
        itemSelectPopupWindow = new ChongzhiItemSelectPopupWindow(this);
    }

    @Override
    public void onPriceChanged(int increase, float origPrice, float curPrice,
                               String orderId, int[] location) {
        super.onPriceChanged(increase, origPrice, curPrice, orderId, location);
        // The divider follows the same rule the base uses for the grid: it is shown only while at
        // least one item is selected.
        if (contentViewAdapter.getCount() > 0) {
            tvDivider.setVisibility(View.VISIBLE);
        } else {
            tvDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.GAME_LIST_CODE) {// 获取选中的游戏成功
                // Clears the selections, totals and account fields of any earlier game before
                // loading the new one.
                rollBackLayout();
                gameSelected = (Game) data.getSerializableExtra("shouyouxia.Game");
                itemSelectPopupWindow.setImageURL(gameSelected.getIcon());
                tvChongzhiGameChoose
                        .setText(Format.formatGamePlatform(gameSelected));
                fetchChongzhis();
                chongzhis = new ArrayList<Chongzhi>();
            } else if (requestCode == RequestCode.SUBMIT_CHONGZHI_ORDER) {
                finish();
            }
        }
    }

    @Override
    public void onResponse(int key, Status status, String data) {
        // The progress dialog opened by fetchChongzhis is closed on every response, whatever its
        // outcome.
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }
        // State 94 on the contents request shows a message naming the game. State 52 shows its own
        // message. Any other non-zero state goes to ErrorCodeMapping. Only state 0 is parsed.
        if (status.getState() == 94 && key == RequestCode.HTTP_CHONGZHI_CONTENTS) {
            Toast.show(this, String.format(
                    getString(R.string.chongzhi_order_no_game_account),
                    gameSelected.getGameName()));
        } else {
            if (status.getState() != 0) {
                if (status.getState() == 52) {
                    android.widget.Toast.makeText(this,
                            getString(R.string.SC_ACCOUNT_NOT_EXIST),
                            android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    ErrorCodeMapping.map(this, status);
                }
            } else {
                if (key == RequestCode.HTTP_CHONGZHI_CONTENTS) {
                    handleChongzhiResponse(data);
                } else {
                    Log.info(getClass(), "onResponse unknown message comes " + key);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelRequest();
    }

    private void handleChongzhiResponse(String data) {
        // The same response text is parsed twice: once for the item list and once for the saved
        // game account, which may prefill the form.
        setChongzhis(Chongzhi.parseChongzhisObject(data));
        gameAccount = GameAccount.parseGameAccountObject(data);
        initGameAccountView(gameAccount);
    }

    @Override
    protected void num_increase_decrease(int increase, float originalPrice,
                                         float currentPrice) {
        // Example: increase 2, original 10.0, current 9.5 adds 2 pieces, 20.0 to the original
        // total and 19.0 to the paid total; a negative increase subtracts the same way.
        productNum += increase;
        totalPriceOrig += increase * originalPrice;
        totalPrice += increase * currentPrice;
        reformat_price_tag();
    }

    @Override
    public void rollBackLayout() {
        super.rollBackLayout();
        productNum = 0;
        totalPriceOrig = 0.00f;
        totalPrice = 0.00f;
        reformat_price_tag();
        // Dropping the account means the next confirm builds a new GameAccount unless a fetch
        // loads one first.
        gameAccount = null;
        initGameAccountView(null);
        tvDivider.setVisibility(View.GONE);
    }

    private void reformat_price_tag() {
        // Pattern "0.00" always prints two decimals, for example 19.0 becomes "19.00". The paid
        // total is shown in two places.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        tvChongzhiOriginalPrice.setText(decimalFormat.format(totalPriceOrig));
        tvProductNum.setText(String.valueOf(productNum));
        tvTotalPrice.setText(decimalFormat.format(totalPrice));
        tvTotalPricePay.setText(decimalFormat.format(totalPrice));
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast: game chosen,
     * at least one piece, account/password/role/server filled, contact phone filled,
     * remaining-balance field non-empty. The server name is optional. The remaining-balance field
     * is not trimmed, unlike the others.
     */
    private boolean isAllInformationCorrect() {
        if (gameSelected == null) {
            Toast.show(this, getResources().getString(
                    R.string.chongzhi_missing_select_game));
        } else if (productNum == 0) {
            Toast.show(this, getResources().getString(
                    R.string.chongzhi_missing_chongzhi_money));
        } else {
            if (TextUtils
                    .isEmpty(etChongzhiGameAccount.getText().toString().trim())
                    || TextUtils.isEmpty(etChongzhiGameAccountPassword
                    .getText().toString().trim())
                    || TextUtils.isEmpty(etChongzhiGameAccountRoleName
                    .getText().toString().trim())
                    || TextUtils.isEmpty(etChongzhiGameAccountServer.getText()
                    .toString().trim())) {
                Toast.show(this, getResources().getString(
                        R.string.chongzhi_missing_game_account));
            } else {
                if (TextUtils.isEmpty(etChongzhiGameAccountExtPhoneNum.getText().toString()
                        .trim())) {
                    Toast.show(this, getString(R.string.chongzhi_missing_contact));
                }else if(etRest.getText().toString().equals("")){
                    Toast.show(ChongzhiActivity.this, "请输入剩余点券/钻");
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private void initGameAccountView(GameAccount gameAccount) {
        // A null account clears the account fields; the remaining-balance field is left untouched
        // either way.
        if (gameAccount == null) {
            etChongzhiGameAccount.setText("");
            etChongzhiGameAccountExtPhoneNum.setText("");
            etChongzhiGameAccountPassword.setText("");
            etChongzhiGameAccountRoleName.setText("");
            etChongzhiGameAccountServer.setText("");
            etChongzhiGameAccountServerName.setText("");
        } else {
            etChongzhiGameAccount.setText(gameAccount.getGameAccount());
            etChongzhiGameAccountPassword.setText(gameAccount.getGamePassword());
            etChongzhiGameAccountServer.setText(gameAccount.getGameServer());
            etChongzhiGameAccountServerName
                    .setText(gameAccount.getServerName());
            etChongzhiGameAccountRoleName.setText(gameAccount
                    .getGameRoleName());
            etChongzhiGameAccountExtPhoneNum.setText(gameAccount
                    .getExtPhoneNum());
        }
    }

    private void submitChongzhiOrder() {
        ChongzhiOrder chongzhiOrder = new ChongzhiOrder();
        // The remaining balance travels inside the serialized order; the game id, per-item counts,
        // total and source page go as separate extras.
        chongzhiOrder.setRest(etRest.getText().toString());
        chongzhiOrder.setGameAccount(gameAccount);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shouyouxia.ChongzhiOrder", chongzhiOrder);

        Intent intent = new Intent(this, OrderSubmitActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("shouyouxia.GameId", gameSelected.getGameId());
        intent.putExtra("shouyouxia.ChongzhiOrder.contents", contents);
        intent.putExtra("shouyouxia.TotalMoney", totalPrice);
        intent.putExtra("shouyouxia.PageFrom", PageFrom.map(this));
        // The pending fetch is cancelled before leaving; an OK result from the submit screen
        // finishes this activity.
        cancelRequest();
        startActivityForResult(intent, RequestCode.SUBMIT_CHONGZHI_ORDER);
    }

    private void fetchChongzhis() {
        // Created lazily because cancelRequest discards the instance after cancelling.
        if (chongzhiService == null) {
            chongzhiService = ChongzhiService.getInstance(ChongzhiActivity.this);
        }
        // The dialog stays up until onResponse dismisses it.
        customProgress.show(false);
        chongzhiService.fetch_chongzhis(RequestCode.HTTP_CHONGZHI_CONTENTS, ShouYouXiaApplication
                .getCurrentUser().getId(), gameSelected.getGameId());
    }

    private void cancelRequest() {
        if (chongzhiService != null) {
            // Nulling the service makes the next fetch obtain a fresh instance.
            chongzhiService.cancelAllRequest();
            chongzhiService = null;
        }
    }
}
