/*
 * Lists the signed-in user's submitted kaiju sell orders in the shared order screen and handles
 * the row actions the adapter reports. List, revoke, first-top check and send-to-top requests all
 * go through one KaijuService that is created on first use. Every reply arrives in onResponse,
 * which tells the replies apart only by request code. For that reason the revoke and top flows
 * store their target in orderRevoke or orderId before sending. The change-bindings action opens a
 * customer-service chat whose order view calls back into sendOrderMessage, which rate-limits
 * messages through SharedPreferences.
 */
package com.elretro.shouyouxia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.tauth.Tencent;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxAdapter;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxKaijuAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.OrderMessageView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class MyKaijuOrderSellActivity extends MyOrderActivity implements MyBoxAdapter.OnActionListener<KaijuOrder>, OrderMessageView.OrderMessageViewDelegate {

    /**
     * Each request method creates this on first use, and cancelRequest sets it back to null, so
     * the next request fetches a service again through getInstance.
     */
    private KaijuService kaijuService;
    private  MyBoxAdapter<KaijuOrder> adapter;

    /**
     * Holds the order whose revoke is pending, so a successful response knows which row to remove.
     * A failed revoke response clears it.
     */
    private KaijuOrder orderRevoke;

    /**
     * Order picked by the last GoTop action; the first-top reply and the confirm button of the
     * not-first prompt both read it.
     */
    private String orderId;


    /**
     * Adapts the base layout for sell orders: the unpaid tab is hidden, and the ongoing and
     * finished tabs are renamed selling and sold.
     */
    @Override
    protected void initLayout() {
        tvPersonalCenterTitle.setText(getString(R.string.mybox_my_submit_kaiju));
        rbMyboxUnpay.setVisibility(View.GONE);
        rbMyBoxOngoing.setText(getString(R.string.mybox_selling));
        rbMyboxFinish.setText(getString(R.string.mybox_sold));
        ivTextLabel.setImageResource(R.drawable.no_accept_order);
    }

    @Override
    protected void refreshOrder(RequestType requestType) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }

        // A refresh always asks for page 1; the successful reply then moves page to 2, so the next
        // load-more asks for the page after it.
        page = 1;
        kaijuService.listKaijuorderSubmit(RequestCode.HTTP_KAIJU_ORDER_LIST_REFRESH, user.getId(), requestType.toString(), page);
    }

    @Override
    protected void loadMoreOrder(RequestType requestType) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }

        // Uses page as the last successful list reply left it. A failed reply does not advance
        // page, so the same page is asked for again.
        kaijuService.listKaijuorderSubmit(RequestCode.HTTP_KAIJU_ORDER_LIST_READMORE, user.getId(), requestType.toString(), page);
    }

    private void checkIsFirst(String orderId){
        if (kaijuService == null){
            kaijuService = KaijuService.getInstance(this);
        }
        // The reply's isFirst flag decides in onResponse whether the order is topped at once or
        // only after a prompt.
        kaijuService.getCheckIsFirst(RequestCode.HTTP_CHECK_IS_FIRST,user.getId(), user.getPassword(), orderId);
    }

    private void revokeOrder(KaijuOrder order) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }

        // Set before sending because the success branch of onResponse removes this exact object
        // from the adapter.
        this.orderRevoke = order;
        kaijuService.revokeKaijuOrder(RequestCode.HTTP_KAIJU_ORDER_REVOKE, user.getId(), order.getOrderId());
    }

    @Override
    protected void initAdapter() {
        adapter = new MyBoxKaijuAdapter(this);
        adapter.setOnActionListener(this);
        lvMyBox.setAdapter(adapter);
    }

    @Override
    protected void updateNothingInList() {
        if (adapter.getCount() == 0) {
            rlNothingInList.setVisibility(View.VISIBLE);
        } else {
            rlNothingInList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void cancelRequest() {
        if (kaijuService != null) {
            kaijuService.cancelRequest();
            // Once this is null, every later request method fetches a new service instead of
            // reusing the cancelled one.
            kaijuService = null;
        }
    }

    /**
     * Handles row buttons from MyBoxKaijuAdapter. The order is final so the anonymous confirm
     * listener can still revoke it later.
     */
    @Override
    public void onAction(final MyBoxAdapter.ActionType actionType, final KaijuOrder order) {
        switch (actionType) {
            case REVOKE:
                // Kept in the inherited field so onBackPressed can close it; the revoke request
                // goes out only from onConfirm.
                questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this, getString(R.string.mybox_revoke_warning), 0.7f);
                questionAnswerPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();
                        revokeOrder(order);
                    }
                });
                break;
            case SHARE:
                // Share outcomes reach the inherited qqShareListener, which also closes this
                // popup; onActivityResult forwards results to it.
                sharingPopupWindows = new SharingPopupWindows(this, getString(R.string.app_name), getString(R.string.kaiju_sell_sharing), qqShareListener);
                sharingPopupWindows.showAtLocation(lvMyBox, Gravity.BOTTOM, 0, 0);
                break;
            case GoTop:
                // Saved because the HTTP_CHECK_IS_FIRST reply has to know which order to top.
                orderId = order.getOrderId();
                checkIsFirst(order.getOrderId());

                break;
            case SHOW:
                Intent intent = new Intent(this, KaijuContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("shouyouxia.KaijuOrder", order);
                // Account details are shown for every state except confirmed; for example, state
                // "confirmed" sends showAccount as false.
                boolean isShownAccount = true;
                if (order.getState().equals("confirmed")) {
                    isShownAccount = false;
                }
                intent.putExtra("shouyouxia.KaijuOrder.showAccount", isShownAccount);
                intent.putExtras(bundle);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(getClass()).toString());
                // Pending requests are cancelled and the service is dropped before the content
                // page opens.
                cancelRequest();
                startActivity(intent);
                break;
            case ChangeBindings:
                contactCustomerService(order);
                break;
            default:
                Log.info(this.getClass(), "unknown action type for kaiju sell " + actionType.toString());
        }
    }

    @Override
    public void onResponse(int requestCode, Status status, String data) {
        super.onResponse(requestCode, status, data);
        // A non-zero state means failure; for a failed revoke the stored order is forgotten, so no
        // row gets removed.
        if (status.getState() != 0) {
            if (requestCode == RequestCode.HTTP_KAIJU_ORDER_REVOKE) {
                orderRevoke = null;
            }
            ErrorCodeMapping.map(this, status);
        } else {
            if (requestCode == RequestCode.HTTP_KAIJU_ORDER_LIST_REFRESH) {
                // A refresh reply replaces the adapter rows and moves page from 1 to 2.
                page++;
                List<KaijuOrder> kaijuOrders = KaijuOrder.parseKaijuOrdersObject(data);
                adapter.refreshMyBox(kaijuOrders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_KAIJU_ORDER_LIST_READMORE) {
                // Each successful load-more appends rows and moves page on, for example from 2 to
                // 3.
                page++;
                List<KaijuOrder> kaijuOrders = KaijuOrder.parseKaijuOrdersObject(data);
                adapter.loadMoreMyBox(kaijuOrders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_KAIJU_ORDER_REVOKE) {
                Toast.show(this, getString(R.string.mybox_revoke_succeed));

                // Removes the object stored by revokeOrder, then clears the field so a later reply
                // cannot reuse it.
                adapter.deleteMyBox(orderRevoke);
                orderRevoke = null;
                updateNothingInList();

            }else if (requestCode == RequestCode.HTTP_CHECK_IS_FIRST){
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    // Expects a JSON object with an isFirst field. A parse failure only prints the
                    // stack trace, so the order is neither topped nor prompted.
                    JsonNode isFirstCheck = objectMapper.readTree(data).get("isFirst");
                    // Reads the node's JSON text back as a boolean; for example, the node true
                    // gives isFirst true.
                    boolean isFirst = objectMapper.readValue(isFirstCheck.toString(), boolean.class);
                    if (isFirst){
                        sendToTop(orderId);
                    }else{
                        popupTip();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                // A send-to-top success only shows a toast, and control then still reaches the
                // unknown-code log line below.
                if (requestCode == RequestCode.HTTP_SEND_TO_TOP){
                    Toast.show(this,"置顶成功");
                }
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        }
    }


    /**
     * Asks for confirmation before topping an order that is not the first. The window dims to
     * alpha 0.4 while the prompt is open. The dismiss listener restores alpha 1, and it runs on
     * both cancel and confirm because both call dismiss.
     */
    private void popupTip() {

            final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this, getString(R.string.not_first_top), 0.7f);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);

            questionAnswerPopupWindow.showAtLocation(tvPersonalCenterTitle, Gravity.CENTER, 0, 0);

            questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                @Override
                public void onCancel() {
                    questionAnswerPopupWindow.dismiss();
                }

                @Override
                public void onConfirm() {
                    questionAnswerPopupWindow.dismiss();
                    // Reads the orderId field set by the GoTop action, not a value captured with
                    // the dialog.
                    sendToTop(orderId);

                }
            });

            questionAnswerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

    }

    /**
     * Sends the user's credentials with the order id; in onResponse the HTTP_SEND_TO_TOP reply
     * only shows a toast.
     */
    private void sendToTop(String orderId){
        if (kaijuService == null){
            kaijuService = KaijuService.getInstance(this);
        }
        kaijuService.sendToTop(RequestCode.HTTP_SEND_TO_TOP,user.getId(), user.getPassword(),orderId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with request code 10103 are forwarded, and they end up in
        // qqShareListener.
        if (resultCode == RESULT_OK && requestCode == 10103){
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    /**
     * Opens a chat with the service contact and attaches an OrderMessageView holding the order's
     * description, icon and id. The view's delegate is this activity, so the view can call
     * sendOrderMessage here.
     */
    private void contactCustomerService(KaijuOrder order) {
        YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(), "YOUR_APP_KEY");
        //开始服务
        EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
        Intent intent = mIMKit.getChattingActivityIntent(contact);
        OrderMessageView orderMessageView = new OrderMessageView(this);
        orderMessageView.setDelegate(this);
        orderMessageView.setOrderContent(order.getDescription());
        orderMessageView.setOrderIcon("https://images.example:8443/ImageApp/" + order.getGame().getIcon());
        orderMessageView.setOrderId(order.getOrderId());

        mIMKit.showCustomView(orderMessageView);
        startActivity(intent);

    }

    /**
     * Allows at most five order messages per ten-minute window, with the count and window start
     * kept in the LastSendOrder preferences. The window starts at a send made with count 0. For
     * example, sends at minutes 0, 2, 4, 6 and 8 bring count to 5. A sixth attempt at minute 9 is
     * refused with a toast. An attempt at minute 11 resets count and starts a new window.
     */
    @Override
    public void sendOrderMessage(final String orderId) {

        final SharedPreferences preferences = getSharedPreferences("LastSendOrder", MODE_PRIVATE);
        int count = preferences.getInt("LastSendOrderCount", 0);
        long lastTime = preferences.getLong("LastSendOrderTime", 0);
        boolean sendOpreator = false;
        if (lastTime == 0) {
            sendOpreator = true;
            count = 0;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastTime);
            cal.add(Calendar.MINUTE, 10);
            long newTime = cal.getTimeInMillis();
            if (System.currentTimeMillis() > newTime) {
                count = 0;
                sendOpreator = true;
            } else if(count < 5){
                sendOpreator = true;
            }else {
                sendOpreator = false;
            }
        }
        // Captured as final for the callback. The stored count and time change only in onSuccess,
        // so a failed send does not use up the limit.
        final int sentCount = count;
        if (sendOpreator){
            YWMessage message = YWMessageChannel.createTextMessage(String.format("我出售了一个账号(%s)，麻烦帮我看一下账号现在需要我做些什么呢？", orderId));
            YWConversationCreater conversationCreater = SPKitManager.getInstance().getmIMCore().getConversationService().getConversationCreater();
            EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
            final YWConversation conversation = conversationCreater.createConversationIfNotExist(contact);
            conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    SharedPreferences.Editor editor = getSharedPreferences("LastSendOrder", MODE_PRIVATE).edit();
                    // Only the first send of a window stamps the time, so the ten minutes run from
                    // that send rather than from the latest one.
                    if (sentCount == 0){
                        editor.putLong("LastSendOrderTime", System.currentTimeMillis());
                    }
                    editor.putInt("LastSendOrderCount",sentCount + 1);
                    editor.apply();
                }

                @Override
                public void onError(int code, String info) {
                    android.util.Log.d(getClass().getName(), "onError: send message " + code + " " + info);
                }

                @Override
                public void onProgress(int i) {

                }
            });
        }else{
            Toast.show(this, "客官您的速度太快， 稍微休息一下吧！");
        }


    }

}
