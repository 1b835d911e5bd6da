/*
 * Shows the current user's messages in a pull-to-refresh list, loads them 15 per page from
 * MessageService, and lets the user read or delete them. Pull-down and onResume call
 * refreshMessages and pull-up calls loadMoreMessages; both go through listMessage. The reply comes
 * back asynchronously to onResponse, which hands the parsed messages to handleMessageListResponse.
 * requestState carries the kind of pending list request from its trigger to that handler, and page
 * holds the last page asked for. Successful list, read and delete replies also post an
 * UnreadMessageEvent on the default EventBus with the isAnyUnreadMessage flag.
 */
package com.elretro.shouyouxia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.MessageAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshBase;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.event.UnreadMessageEvent;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.message.MessageService;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Message;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageActivity extends AppCompatActivity implements ServiceListener{
    /**
     * load and refresh mark a list request started by a pull-up or a pull-down. nothing covers
     * both no pending request and the onResume refresh; the list only takes the reply to that
     * refresh while the progress dialog is showing.
     */
    private enum RequestState{load, refresh, nothing}

    private CustomProgress customProgress;
    private MessageAdapter messageAdapter;

    // 用于标记请求状态
    private RequestState requestState;

    // 设置message服务
    private MessageService messageService;

    private PullToRefreshListView lvMessages;
    /**
     * Last page number requested. A load more raises it before sending, and a failed load gives it
     * back.
     */
    private int page = 1;
    
    
    @Nullable
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        // 设置最初的page页
        page = 1;

        // 设置requestState为nothing
        requestState = RequestState.nothing;

        // 获取列表
        lvMessages = (PullToRefreshListView) findViewById(R.id.lvMessages);
        messageAdapter = new MessageAdapter(this);
        lvMessages.setAdapter(messageAdapter);

        // 显示进度
        customProgress = new CustomProgress(this);
        // Shown before the first list reply arrives. handleMessageListResponse checks whether it
        // is showing to decide whether to accept a reply sent with requestState nothing, then
        // dismisses it.
        customProgress.show(false);

        // 监听刷新事件
        lvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 下拉刷新的时候会执行到这里
                if (lvMessages.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                {
                    requestState = RequestState.refresh;
                    refreshMessages();
                }
                else
                {// 上拉加载更多各中会执行到这里
                    requestState = RequestState.load;
                    loadMoreMessages();
                }

            }
        });

        // 阅读消息
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one more than adapter indexes, so position 3 reads adapter
                // item 2. The update below and the delete use the same shift.
                Message message = messageAdapter.getItem(position - 1);

                // 更新UI
                messageAdapter.updateView(view);

                // 阅读消息
                if(!message.isRead()){
                    if(messageService == null){
                        messageService = MessageService.getInstance(MessageActivity.this);
                    }
                    messageService.readMessage(RequestCode.READ_MESSAGE, message.getMessageId(), ShouYouXiaApplication.getCurrentUser().getId());
                    message.setRead(true);
                    messageAdapter.updateMessage(message, position - 1);
                }
            }
        });

        lvMessages.setOnItemLongClickLister(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(MessageActivity.this,
                        getString(R.string.message_delete_warning), 0.7f);
                questionAnswerPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();

                        deleteMessage(position - 1);
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // run for it.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity returns to the foreground and restarts from page 1.
        // requestState is not changed here, so with nothing set the reply updates the list only
        // while the progress dialog is showing, as on first entry.
        refreshMessages();
    }

    /**
     * 刷新请求
     */
    private void refreshMessages(){
        page = 1;
        listMessage(page);
    }

    /**
     * 加载更多信息
     */
    private void loadMoreMessages(){
        page ++;
        // page is raised before the request. onResponse lowers it again if the list request fails,
        // so the next pull-up asks for the same page.
        listMessage(page);
    }

    /**
     * 列出
     */
    private void listMessage(int page){
        if(messageService == null){
            messageService = MessageService.getInstance(MessageActivity.this);
        }
        // Asks for 15 messages per page for the current user; the result arrives in onResponse
        // under LIST_MESSAGE.
        messageService.getMessageList(RequestCode.LIST_MESSAGE, ShouYouXiaApplication.getCurrentUser().getId(), page, 15);
    }

    /**
     * 删除消息
     */
    private void deleteMessage(int position){
        // The row leaves the adapter before the server replies, and the returned message supplies
        // the id to delete.
        Message message = messageAdapter.deleteMessage(position);
        if(messageService == null){
            messageService = MessageService.getInstance(MessageActivity.this);
        }
        messageService.deleteMessage(RequestCode.DELETE_MESSAGE, message.getMessageId(), ShouYouXiaApplication.getCurrentUser().getId());
    }

    /**
     * 处理信息
     */
    public void handleMessageListResponse(List<Message> messageList){
        // load appends and refresh replaces. Both reset requestState so a later reply is not
        // treated as the same kind.
        switch (requestState){
            case load:
                messageAdapter.loadMoreMessages(messageList);
                requestState = RequestState.nothing;
                break;
            case refresh:
                messageAdapter.refreshMessages(messageList);
                requestState = RequestState.nothing;
                break;
            default:
                if(customProgress.isShowing()){
                    messageAdapter.refreshMessages(messageList);
                }
                break;
        }
        // Ends the pull indicator in every branch, whether or not the list changed.
        lvMessages.onRefreshComplete();

        if(customProgress.isShowing()){
            customProgress.dismiss();
        }
    }

    /**
     * 响应服务器的请求
     */
    @Override
    public void onResponse(int requestCode, Status status, String response){
        // A failed list request ends the pull indicator and the progress dialog, and gives back the
        // page a load more counted in advance. Other failed responses are ignored.
        if(requestCode == RequestCode.LIST_MESSAGE && status.getState() != 0){
            if(requestState == RequestState.load){
                page --;
            }
            requestState = RequestState.nothing;
            lvMessages.onRefreshComplete();
            customProgress.dismiss();
        }
        if(requestCode == RequestCode.LIST_MESSAGE && status.getState() == 0){
            try {
                // The same response body is parsed twice: once into messages, then again as a tree
                // to read the isAnyUnreadMessage flag.
                handleMessageListResponse(Message.parseMessagesObject(response));
                // 如果message的status消息 发生改变， 则更新当前是否包含未读message的状态
                JsonNode jsonNode = new ObjectMapper().readTree(response);
                JsonNode isAnyUnreadMessageJsonNode = jsonNode.get("isAnyUnreadMessage");
                // The event is posted only when the field is present. If it is absent, no event is
                // sent and listeners keep their current unread state.
                if(isAnyUnreadMessageJsonNode != null){
                    boolean isAnyUnReadMessage = isAnyUnreadMessageJsonNode.asBoolean();

                    EventBus eventBus = EventBus.getDefault();
                    eventBus.post(new UnreadMessageEvent(isAnyUnReadMessage));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // update the unread message status
        if(requestCode == RequestCode.READ_MESSAGE && status.getState() == 0){
            JsonNode jsonNode = null;
            try {
                jsonNode = new ObjectMapper().readTree(response);
                JsonNode isAnyUnreadMessageJsonNode = jsonNode.get("isAnyUnreadMessage");
                if(isAnyUnreadMessageJsonNode != null){
                    boolean isAnyUnReadMessage = isAnyUnreadMessageJsonNode.asBoolean();

                    EventBus eventBus = EventBus.getDefault();
                    eventBus.post(new UnreadMessageEvent(isAnyUnReadMessage));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // update the unread message status after deleting
        if(requestCode == RequestCode.DELETE_MESSAGE && status.getState() == 0){
            JsonNode jsonNode = null;
            try {
                jsonNode = new ObjectMapper().readTree(response);
                // After a delete, the returned flag is posted the same way as after a read, so
                // listeners learn whether any unread message remains.
                boolean isAnyUnReadMessage = jsonNode.get("isAnyUnreadMessage").asBoolean();

                EventBus eventBus = EventBus.getDefault();
                eventBus.post(new UnreadMessageEvent(isAnyUnReadMessage));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
