/*
 * Lists the user's chongzhi orders on the inherited order-list screen and handles the actions a
 * row can raise through the adapter. Requests go through a ChongzhiService obtained on first use
 * and return to onResponse. That method runs the superclass handling first, drops failed replies,
 * then updates the adapter according to the request code. page is raised only when a list reply
 * succeeds. Contacting customer service opens an IM chat with an order card; the card calls back
 * sendOrderMessage, which sends a text about the order and uses SharedPreferences to allow at most
 * five sends in ten minutes.
 */
package com.elretro.shouyouxia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.tencent.tauth.Tencent;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxAdapter;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxChongzhiAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.OrderMessageView;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.chongzhi.ChongzhiService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.ChongzhiOrder;
import com.elretro.shouyouxia.popupwindow.AppealPopupWindow;
import com.elretro.shouyouxia.popupwindow.CommentsPopupWindow;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;

import java.util.Calendar;
import java.util.List;

public class MyChongzhiOrderActivity extends MyOrderActivity implements MyBoxAdapter.OnActionListener<ChongzhiOrder>,
        OrderMessageView.OrderMessageViewDelegate {
    /**
     * Each request method obtains it on first use. cancelRequest sets it to null, so the next
     * request gets an instance again.
     */
    private ChongzhiService chongzhiService;
    private MyBoxAdapter<ChongzhiOrder> adapter;

    @Override
    protected void initLayout() {
        tvPersonalCenterTitle.setText(getString(R.string.mybox_my_chongzhi));
        ivTextLabel.setImageResource(R.drawable.no_accept_order);
    }

    @Override
    protected void initAdapter() {
        adapter = new MyBoxChongzhiAdapter(this);
        adapter.setOnActionListener(this);
        lvMyBox.setAdapter(adapter);
    }

    @Override
    protected void refreshOrder(RequestType requestType) {
        if(chongzhiService == null)
            chongzhiService = ChongzhiService.getInstance(MyChongzhiOrderActivity.this);
        // Refresh always asks for page 1. onResponse raises page to 2 on success, so the next load
        // more asks for page 2.
        page = 1;
        chongzhiService.listChongzhiOrder(RequestCode.HTTP_CHONGZHI_LIST_REFRESH, requestType.toString(), user.getId(), page);
    }

    @Override
    protected void loadMoreOrder(RequestType requestType) {
        if(chongzhiService == null)
            chongzhiService = ChongzhiService.getInstance(MyChongzhiOrderActivity.this);
        // Does not raise page itself. It sends the page already raised by the last successful list
        // reply, so after a failed load more the next try asks for the same page.
        chongzhiService.listChongzhiOrder(RequestCode.HTTP_CHONGZHI_LIST_READMORE, requestType.toString(), user.getId(), page);
    }

    protected void revokeOrder(ChongzhiOrder order){
        if(chongzhiService == null)
            chongzhiService = ChongzhiService.getInstance(MyChongzhiOrderActivity.this);
        // Only sends the request. The REVOKE confirm handler in onAction removes the row without
        // waiting for this reply.
        chongzhiService.revokeChongzhiOrder(RequestCode.HTTP_CHONGZHI_REVOKE, user.getId(), order.getOrderId());
    }

    protected void commentOrder(ChongzhiOrder order, String evaluation, String comments){
        if(chongzhiService == null)
            chongzhiService = ChongzhiService.getInstance(MyChongzhiOrderActivity.this);
        // The reply carries the updated order, which onResponse writes into the adapter. Appeals
        // below work the same way.
        chongzhiService.commentChongzhiOrder(RequestCode.HTTP_CHONGZHI_COMMENT, order.getOrderId(), evaluation, comments);
    }

    protected void appealOrder(ChongzhiOrder order, String appealReasons){
        if(chongzhiService == null)
            chongzhiService = ChongzhiService.getInstance(MyChongzhiOrderActivity.this);
        chongzhiService.appealChongzhiOrder(RequestCode.HTTP_CHONGZHI_APPEAL, order.getOrderId(), appealReasons);
    }

    @Override
    protected void updateNothingInList() {
        // Called after each list reply and after a revoke, so the empty-list placeholder follows
        // the adapter's row count.
        if(adapter.getCount() == 0){
            rlNothingInList.setVisibility(View.VISIBLE);
        }else{
            rlNothingInList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void cancelRequest() {
        if(chongzhiService != null){
            chongzhiService.cancelAllRequest();
            // Dropping the reference makes the next request method call getInstance again.
            chongzhiService = null;
        }
    }

    @Override
    public void onResponse(int requestCode, Status status, String response) {
        // The superclass sees every reply, failed ones included, before the early return below.
        super.onResponse(requestCode, status, response);

        // 有请求错误，直接返回
        if(status.getState() != 0)
            return;

        if(requestCode == RequestCode.HTTP_CHONGZHI_LIST_REFRESH){
            // page holds the next page to ask for. After a refresh reply it is 2, and after each
            // load-more reply it moves on by one.
            page ++;
            List<ChongzhiOrder> chongzhiOrders = ChongzhiOrder.parseChongzhiOrdersObject(response);
            adapter.refreshMyBox(chongzhiOrders);
            updateNothingInList();
        }else if(requestCode == RequestCode.HTTP_CHONGZHI_LIST_READMORE){
            page ++;
            List<ChongzhiOrder> chongzhiOrders = ChongzhiOrder.parseChongzhiOrdersObject(response);
            adapter.loadMoreMyBox(chongzhiOrders);
            updateNothingInList();
        }else if(requestCode == RequestCode.HTTP_CHONGZHI_REVOKE){
            Toast.show(MyChongzhiOrderActivity.this, getString(R.string.mybox_revoke_succeed));
            // The row was already removed when the user confirmed, so only the empty-list
            // placeholder needs updating.
            updateNothingInList();
        }else if(requestCode == RequestCode.HTTP_CHONGZHI_COMMENT){
            Toast.show(MyChongzhiOrderActivity.this, getString(R.string.mybox_comment_succeed));
            // The reply body is parsed as a single order, which replaces its row in the adapter.
            ChongzhiOrder chongzhiOrder = ChongzhiOrder.parseChongzhiOrderObject(response);
            adapter.updateMyBox(chongzhiOrder);
        }else if(requestCode == RequestCode.HTTP_CHONGZHI_APPEAL){
            Toast.show(MyChongzhiOrderActivity.this, getString(R.string.mybox_appeal_succeed));
            ChongzhiOrder chongzhiOrder = ChongzhiOrder.parseChongzhiOrderObject(response);
            adapter.updateMyBox(chongzhiOrder);
        }else{
            Log.info(getClass(), "onResponse unknown message comes " + requestCode);
        }
    }

    @Override
    public void onAction(MyBoxAdapter.ActionType actionType, final ChongzhiOrder order){
        switch (actionType){
            case PAY:
                // The order, the source marker CZ and the price go to OrderSubmitActivity. Its OK
                // result returns to onActivityResult under HTTP_CHONGZHI_ORDER_PAY and triggers a
                // refresh.
                Intent orderSubmitActivityIntent = new Intent(MyChongzhiOrderActivity.this, OrderSubmitActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("shouyouxia.ChongzhiOrder", order);
                orderSubmitActivityIntent.putExtras(bundle);
                orderSubmitActivityIntent.putExtra("shouyouxia.PageFrom", PageFrom.From.CZ.toString());
                orderSubmitActivityIntent.putExtra("shouyouxia.TotalMoney", order.getPrice());
                startActivityForResult(orderSubmitActivityIntent, RequestCode.HTTP_CHONGZHI_ORDER_PAY);
                // Pending requests are cancelled and the service is dropped while payment runs.
                // The refresh after payment obtains a new instance.
                cancelRequest();
                break;
            case REVOKE:
                questionAnswerPopupWindow = new QuestionAnswerPopupWindow(MyChongzhiOrderActivity.this,
                        getString(R.string.mybox_revoke_warning), 0.7f);
                questionAnswerPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();

                        // 执行取消订单
                        revokeOrder(order);

                        // 更新UI
                        adapter.deleteMyBox(order);
                    }
                });
                break;
            case COMMENT:
                commentsPopupWindow = new CommentsPopupWindow(MyChongzhiOrderActivity.this);
                commentsPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                commentsPopupWindow.setOnCommentListener(new CommentsPopupWindow.OnCommentListener() {
                    @Override
                    public void onComment(CommentsPopupWindow.Rating rating, String content) {
                        // rating.toString() becomes the evaluation string sent to the server. The
                        // window closes after the request is sent.
                        commentOrder(order, rating.toString(), content);
                        commentsPopupWindow.dismiss();
                    }
                });
                break;
            case APPEAL:
                appealPopupWindow = new AppealPopupWindow(MyChongzhiOrderActivity.this);
                appealPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                appealPopupWindow.setOnAppealListener(new AppealPopupWindow.OnAppealListener() {
                    @Override
                    public void onAppeal(String content) {
                        appealOrder(order, content);
                        appealPopupWindow.dismiss();
                    }
                });
                break;
            case ChangeBindings:
                // This action sends no server request; it opens a customer-service chat about this
                // order.
                contactCustomerService(order);
                break;
            case SHARE:
                sharingPopupWindows = new SharingPopupWindows(MyChongzhiOrderActivity.this, getString(R.string.app_name),
                        getString(R.string.chongzhi_sharing), qqShareListener);
                sharingPopupWindows.showAtLocation(tvMyBoxNick, Gravity.BOTTOM, 0, 0);
                break;
            default:
                Log.info(getClass(), "unknown action type for chongzhi " + actionType.toString());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled: a paid order refreshes the list, and results with
        // code 10103 go to Tencent.onActivityResultData with qqShareListener.
        if(resultCode == RESULT_OK){
            if(requestCode == RequestCode.HTTP_CHONGZHI_ORDER_PAY){
                refreshOrder(requestType);
            }else if(requestCode == 10103){
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            }
        }
    }

    private void contactCustomerService(ChongzhiOrder order){
        // The IM kit is taken for the current user's id. The chat intent opens a conversation with
        // the service contact.
        YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(),
                "YOUR_APP_KEY");
        EServiceContact serviceContact = new EServiceContact("demo_eservice", 0);
        Intent intent = mIMKit.getChattingActivityIntent(serviceContact);

        // 显示customView
        OrderMessageView orderMessageView = new OrderMessageView(MyChongzhiOrderActivity.this);
        orderMessageView.setDelegate(MyChongzhiOrderActivity.this);
        orderMessageView.setOrderIcon("https://images.example:8443/ImageApp/" + order.getGame().getIcon());
        orderMessageView.setOrderContent(String.format("%s账号充值", order.getGame().getGameName()));
        orderMessageView.setOrderPrice(order.getPrice());
        orderMessageView.setOrderId(order.getOrderId());

        // The custom view is set on the kit before the chat activity starts.
        mIMKit.showCustomView(orderMessageView);
        startActivity(intent);
    }

    @Override
    public void sendOrderMessage(final String orderId) {
        // 首先获得上一次发送订单的时间
        SharedPreferences sharedPreferences = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE);
        // 0 means no successful send is on record, so sending is allowed with count 0.
        long lastSentOrderLong = sharedPreferences.getLong("LastSendOrderTime", 0);
        final int count;
        final  boolean shouldSendOrder;

        if(lastSentOrderLong == 0){
            shouldSendOrder = true;
            count = 0;
        }else{
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastSentOrderLong);
            // The window runs ten minutes from the first successful send in it, not from the
            // latest one. With a first send at minute 0, sends are counted until minute 10.
            cal.add(Calendar.MINUTE, 10);
            long nextCalPeriod = cal.getTimeInMillis();
            // Once the window has passed, the count starts again at 0.
            if(System.currentTimeMillis() > nextCalPeriod){
                shouldSendOrder = true;
                count = 0;
            }else{
                // 在10分钟内， 获得已发送订单消息的次数
                int lastSentOrderCount = sharedPreferences.getInt("LastSendOrderCount", 0);
                // Within the window, stored counts 0 to 4 still allow a send. Sends one to five
                // store counts 1 to 5, so a sixth send reads 5 and gets the toast instead.
                if(lastSentOrderCount < 5){
                    shouldSendOrder = true;
                    count = lastSentOrderCount;
                }else{
                    shouldSendOrder = false;
                    count = lastSentOrderCount;
                }
            }
        }

        if(!shouldSendOrder){
            Toast.show(MyChongzhiOrderActivity.this, "客官您的速度太快， 稍微休息一下吧！");
            return;
        }

        // The text asks customer service to handle the chongzhi order with this id.
        YWMessage textMessage = YWMessageChannel.createTextMessage(String.format("我的充值订单(%s)有点问题， 您能帮我处理一下吗？", orderId));
        SPKitManager sPKitManager = SPKitManager.getInstance();
        YWConversationCreater conversationCreater = sPKitManager.getmIMCore().getConversationService().getConversationCreater();

        EServiceContact serviceContact = new EServiceContact("demo_eservice", 0);
        // Reuses the conversation with the service contact if one already exists.
        YWConversation conversation = conversationCreater.createConversationIfNotExist(serviceContact);
        conversation.getMessageSender().sendMessage(textMessage, 120,
                new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        SharedPreferences.Editor editor = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE).edit();
                        // Only the first send of a window stores the start time; later sends in it
                        // only raise the count.
                        if(count == 0){
                            editor.putLong("LastSendOrderTime", System.currentTimeMillis());
                        }
                        // Time and count are written only on success, so a failed send does not
                        // count toward the limit.
                        editor.putInt("LastSendOrderCount", count+1);
                        editor.apply();
                    }

                    @Override
                    public void onError(int code, String info) {
                        // A failed send is only logged, and the stored time and count stay
                        // unchanged.
                        android.util.Log.d(getClass().getName(), "onError: send message " + code + " " + info);
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                });
    }
}
