/*
 * Lets the user pick a game, choose charge items for it and hand an order to OrderSubmitActivity.
 * Choosing a game opens GameListActivity for a result. The returned game zeroes the totals, and a
 * check request through ScService fills the item list via setChongzhis in onResponse. The base
 * class reports count changes through num_increase_decrease, which keeps running totals and
 * reprints the price labels. Confirm needs a game and a non-empty contents map, and a successful
 * order result finishes this screen as well.
 */
package com.elretro.shouyouxia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.ChongzhiContentViewAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.sc.ScService;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.Chongzhi;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.ScAccount;
import com.elretro.shouyouxia.popupwindow.ChongzhiItemSelectPopupWindow;
import com.elretro.shouyouxia.popupwindow.IndicatorPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShouChongActivity extends ChongzhiAbstractActivity implements ServiceListener {

    private TextView tvChongzhiGameChoose;
    private TextView tvChongzhiOriginalPrice;
    private TextView tvTotalPrice;
    private TextView tvTotalPricePay;

    /**
     * Running sums of the chosen items at original price and at payable price. Only
     * num_increase_decrease adds to them, and rollBackLayout sets both back to 0.
     */
    private float totalPriceOrig = 0.f;
    private float totalPrice = 0.f;

    /**
     * Null until a game comes back from the game list, and isAllInformationCorrect refuses to
     * submit while it is null.
     */
    private Game gameSelected;
    private CustomProgress customProgress;
    /**
     * Created lazily by fetchSC and set back to null by cancelRequest, so the next fetch gets its
     * instance from ScService.getInstance again.
     */
    private ScService scService;
    private View llMoneyIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this layout in place.
        setContentView(R.layout.activity_shou_chong);
        super.onCreate(savedInstanceState);

        tvChongzhiGameChoose = (TextView) findViewById(R.id.tvChongzhiGameChoose);
        tvChongzhiOriginalPrice = (TextView) findViewById(R.id.tvChongzhiOriginalPrice);
        tvTotalPrice            = (TextView) findViewById(R.id.tvTotalPrice);
        tvTotalPricePay         = (TextView) findViewById(R.id.tvTotalPricePay);
        View tvChongzhiConfirm   = findViewById(R.id.tvChongzhiConfirm);
        llMoneyIndicator = findViewById(R.id.llMoneyIndicator);

        customProgress = new CustomProgress(ShouChongActivity.this);

        tvChongzhiGameChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShouChongActivity.this, GameListActivity.class);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(ShouChongActivity.this));
                // Pending requests for the current game are cancelled before the game list opens.
                cancelRequest();
                startActivityForResult(intent, RequestCode.GAME_LIST_CODE);
            }
        });
        tvChongzhiConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllInformationCorrect())
                        submitSCOrder();
            }
        });
        // The SCGUIDE value goes from empty to scGuide_firstOpen here, then to scGuide_firstSend
        // after the first successful order. The coach marks show only while it is still empty.
        SharedPreferences sharedPreferences = getSharedPreferences("SCGUIDE", MODE_PRIVATE);
        String scguide = sharedPreferences.getString("SCGUIDE", "");
        if (scguide.equals("")) {
            // Three coach marks in order: the game picker, the amount row and the confirm button,
            // each with its own placement and fraction.
            List<IndicatorPopupWindow.Indicator> indicators = new ArrayList<>(3);
            indicators.add(new IndicatorPopupWindow.Indicator(R.drawable.sc_game_choose_indicator, tvChongzhiGameChoose, IndicatorPopupWindow.PopupLocation.ON, 0.38f));
            indicators.add(new IndicatorPopupWindow.Indicator(R.drawable.sc_choose_amount_indicator, llMoneyIndicator, IndicatorPopupWindow.PopupLocation.BELOW, 0.3f));
            indicators.add(new IndicatorPopupWindow.Indicator(R.drawable.sc_confirm_indicator, tvChongzhiConfirm, IndicatorPopupWindow.PopupLocation.ABOVE, 0.617f));
            IndicatorPopupWindow indicatorPopupWindow = new IndicatorPopupWindow(ShouChongActivity.this, indicators);
            indicatorPopupWindow.setOutsideTouchable(false);
            indicatorPopupWindow.showNext();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("SCGUIDE", "scGuide_firstOpen");
            editor.apply();
        }
        llMoneyIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items exist only after a successful check for a selected game. Before that, or
                // when the reply held no items, a hint toast is shown instead of the popup.
                if (chongzhis != null && chongzhis.size() != 0) {
                    int[] location = new int[2];
                    llMoneyIndicator.getLocationOnScreen(location);
                    itemSelectPopupWindow.setLocationTarget(location);
                    itemSelectPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    Toast.show(ShouChongActivity.this, getString(R.string.chongzhi_game_name_choose_hint));
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void init_adapter() {
        contentViewAdapter = new ChongzhiContentViewAdapter(ShouChongActivity.this);
    }

    @Override
    protected void init_popup_window() {
        itemSelectPopupWindow = new ChongzhiItemSelectPopupWindow(ShouChongActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode == RESULT_OK) {
            if(requestCode == RequestCode.GAME_LIST_CODE) {
                // Totals from the previous game are zeroed before the new game loads, so its
                // prices do not carry over.
                rollBackLayout();
                gameSelected = (Game) intent.getSerializableExtra("shouyouxia.Game");
                itemSelectPopupWindow.setImageURL(gameSelected.getIcon());
                tvChongzhiGameChoose.setText(Format.formatGamePlatform(gameSelected));
                // Stays empty until the check reply arrives, so the amount row shows the hint
                // rather than the old game's items.
                chongzhis = new ArrayList<>();
                fetchSC();
            }
            else if (requestCode == RequestCode.SUBMIT_SC_ORDER){
                // Request 7 is the order screen. A successful result closes this screen as well,
                // and the first one arms the coach mark of my first-charge orders.
                SharedPreferences sharedPreferences = getSharedPreferences("SCGUIDE", MODE_PRIVATE);
                // Only the first transition is recorded, and a value already at scGuide_firstSend
                // is left as it is.
                if (sharedPreferences.getString("SCGUIDE", "").equals("scGuide_firstOpen")) {
                    sharedPreferences.edit().putString("SCGUIDE", "scGuide_firstSend").apply();
                }
                finish();
            }
        }

    }

    @Override
    public void onResponse(int request_code, Status status, String responseText) {
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }
        // For the check request, state 52 only shows a toast. The list keeps what it held, which
        // after a game change is the empty list set in onActivityResult.
        if (request_code == RequestCode.HTTP_SC_CHECK && status.getState() == 52) {  //错误说明不存在号，程序仍继续执行
            Toast.show(this, getString(R.string.no_sc));
        } else if (status.getState() != 0) {
            // State 52 from any other request gets its own message, and every other non-zero state
            // goes to ErrorCodeMapping.
            if (status.getState() == 52) {
                android.widget.Toast.makeText(this, getString(R.string.SC_ACCOUNT_NOT_EXIST), android.widget.Toast.LENGTH_SHORT).show();
            } else {
                ErrorCodeMapping.map(ShouChongActivity.this, status);
            }
        } else {  //无错误
            if (request_code == RequestCode.HTTP_SC_CHECK) {
                setChongzhis(Chongzhi.parseChongzhisObject(responseText));
            } else {
                Log.info(getClass(), "onResponse unknown message comes " + request_code);
            }
        }
    }

    private void fetchSC() {
        if (scService == null) {
            scService = ScService.getInstance(this);
        }
        customProgress.show(false);
        // Needs a selected game and a current user. The reply comes back to onResponse, which
        // dismisses the spinner shown above.
        scService.check(RequestCode.HTTP_SC_CHECK, gameSelected.getGameId(), ShouYouXiaApplication.getCurrentUser().getId());
    }

    private void submitSCOrder() {
        // The order screen gets the game wrapped in an ScAccount priced at the payable total, plus
        // the game id, the chosen contents and the same total. It is started for a result so
        // onActivityResult can finish this screen on success.
        Intent intent = new Intent(ShouChongActivity.this, OrderSubmitActivity.class);
        Bundle bundle = new Bundle();
        ScAccount scAccount = new ScAccount(gameSelected);
        scAccount.setPrice(totalPrice);
        bundle.putSerializable("shouyouxia.SC", scAccount);
        intent.putExtras(bundle);
        intent.putExtra("shouyouxia.GameId", gameSelected.getGameId());
        intent.putExtra("shouyouxia.ChongzhiOrder.contents", contents);
        intent.putExtra("shouyouxia.TotalMoney", totalPrice);
        intent.putExtra("shouyouxia.PageFrom", PageFrom.map(ShouChongActivity.this));
        startActivityForResult(intent, RequestCode.SUBMIT_SC_ORDER);
    }

    private boolean isAllInformationCorrect() {

        if (gameSelected == null) {
            Toast.show(this, getResources().getString(R.string.chongzhi_missing_select_game));
            return false;
        }
        // contents comes from the base class, and a map with no keys means no amount was chosen.
        if (contents.keySet().size() == 0) {
            Toast.show(this, getResources().getString(R.string.chongzhi_missing_chongzhi_money));
            return false;
        }
        return true;
    }

    @Override
    protected void num_increase_decrease(int num, float origPrice, float price) {
        totalPriceOrig += num * origPrice;
        totalPrice += num * price;
        reformat_price_tag();
    }

    private void reformat_price_tag() {
        // Prints exactly two decimals, so 19 shows as 19.00 and 0.5 as 0.50. The payable total
        // fills two labels.
        DecimalFormat df = new DecimalFormat("0.00");
        tvChongzhiOriginalPrice.setText(df.format(totalPriceOrig));
        tvTotalPrice.setText(df.format(totalPrice));
        tvTotalPricePay.setText(df.format(totalPrice));
    }

    @Override
    public void rollBackLayout() {
        super.rollBackLayout();
        // Zeroing after the base reset makes all three labels read 0.00.
        totalPriceOrig = 0.f;
        totalPrice = 0.f;
        reformat_price_tag();
    }

    private void cancelRequest() {
        if (scService != null) {
            scService.cancelAllRequest();
            scService = null;
        }
    }

}
