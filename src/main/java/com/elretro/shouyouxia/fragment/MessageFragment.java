/*
 * Shows the user's system messages as a paged list with pull-to-refresh, tap-to-mark-read and
 * long-press-to-delete. Every request goes through one MessageService with this fragment as
 * listener, and onResponse dispatches the reply by request code. For list replies, requestState,
 * set by the pull gesture before the request, decides whether handleMessageListResponse appends a
 * page or replaces the list. After successful list, read and delete replies, the server's
 * isAnyUnreadMessage flag is posted as an UnreadMessageEvent, which MessageCenterFragment uses to
 * redraw its list.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Message;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageFragment extends Fragment implements ServiceListener {

    public static final String FragmentTag = MessageFragment.class.getSimpleName();

    private PullToRefreshListView lvMessages;
    private MessageAdapter messageAdapter;

    private MessageService messageService ;
    private CustomProgress customProgress;

    /**
     * One-based number of the last requested page; refreshMessages resets it to 1 and
     * loadMoreMessages increments it before sending.
     */
    private int page = 1;

    /**
     * Tells the list response which pull gesture caused it; nothing covers the first load and the
     * load when the fragment is shown again.
     */
    private RequestState requestState = RequestState.nothing;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info(getClass(),"onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_message, container, false);

        // Reset because the view, and so the list, is rebuilt each time onCreateView runs.
        this.page = 1;
        this.lvMessages = (PullToRefreshListView) fragmentView.findViewById(R.id.lvMessages);
        messageAdapter = new MessageAdapter(getActivity());
        this.lvMessages.setAdapter(messageAdapter);
        this.customProgress = new CustomProgress(getActivity());
        // Showing the progress dialog first matters: with requestState at nothing,
        // handleMessageListResponse applies the results only while the dialog is showing.
        customProgress.show(false);
        this.refreshMessages();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.lvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down from the top reloads page 1; any other mode, the pull from the end,
                // fetches the next page.
                if(MessageFragment.this.lvMessages.getCurrentMode() == PullToRefreshListView.Mode.PULL_FROM_START) {
                    MessageFragment.this.requestState = RequestState.refresh;
                    MessageFragment.this.refreshMessages();
                } else {
                    MessageFragment.this.requestState = RequestState.load;
                    MessageFragment.this.loadMoreMessages();
                }
            }
        });
        this.lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.debug(MessageFragment.class,"clicked");
                // List positions are one higher than adapter indexes, so position 1 is adapter
                // item 0; the same offset is used for updateMessage and deleteMessage.
                Message message = MessageFragment.this.messageAdapter.getItem(position-1);
                // 更新当前的View
                MessageFragment.this.messageAdapter.updateView(view);
                if(!message.isRead()) {
                    // 设定信息为已读状态
                    if(MessageFragment.this.messageService == null) MessageFragment.this.messageService = MessageService.getInstance(MessageFragment.this);
                    MessageFragment.this.messageService.readMessage(RequestCode.READ_MESSAGE,message.getMessageId(), ShouYouXiaApplication.getCurrentUser().getId());
                    // The message is marked read locally right away without waiting for the reply;
                    // the reply only updates the unread flag through an event.
                    message.setRead(true);
                    MessageFragment.this.messageAdapter.updateMessage(message,position-1);
                }

            }
        });
        this.lvMessages.setOnItemLongClickLister(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.debug(MessageFragment.class,"long clicked");
                final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(getActivity(), MessageFragment.this.getString(R.string.message_delete_warning), 0.7f);
                questionAnswerPopupWindow.showAtLocation(view, Gravity.CENTER, 0,0);
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();
                        Log.debug(MessageFragment.class,"remove message in position " + position);
                        // The position is converted to an adapter index before the row is removed.
                        deleteMessage(position - 1);
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden && this.customProgress.isShowing()) this.customProgress.dismiss();
        if(!hidden){
            // Shown again: the dialog is displayed so the default branch of
            // handleMessageListResponse accepts this refresh.
            this.customProgress.show(false);
            this.refreshMessages();
        }
    }

    private void refreshMessages() {
        this.page = 1;
        this.listMessage(page);
    }

    private void loadMoreMessages(){
        this.page ++;
        listMessage(page);
    }

    private void listMessage(int page) {
        if(this.messageService == null){
            this.messageService = MessageService.getInstance(this);
        }
        // Asks for 15 messages per page.
        this.messageService.getMessageList(RequestCode.LIST_MESSAGE, ShouYouXiaApplication.getCurrentUser().getId(), page, 15);
    }

    private void deleteMessage(int position) {
        // The row is removed from the adapter before the server request, and the removed message
        // supplies the id to delete.
        Message message = this.messageAdapter.deleteMessage(position);
        if(this.messageService == null) this.messageService = MessageService.getInstance(this);
        this.messageService.deleteMessage(RequestCode.DELETE_MESSAGE,message.getMessageId(),ShouYouXiaApplication.getCurrentUser().getId());
    }

    public void handleMessageListResponse(List<Message> messages) {

        switch (requestState) {
            case load :
                this.messageAdapter.loadMoreMessages(messages);
                requestState = RequestState.nothing;
                break;
            case refresh :
                this.messageAdapter.refreshMessages(messages);
                requestState = RequestState.nothing;
                break;
            // With no pending gesture, results are applied only while the progress dialog shows,
            // the first load or a reshow; otherwise they are dropped.
            default:
                if(this.customProgress.isShowing()){
                    this.messageAdapter.refreshMessages(messages);
                }
                break;
        }
        // Every list reply ends the pull animation and closes the progress dialog, whichever
        // branch ran.
        this.lvMessages.onRefreshComplete();
        if(this.customProgress.isShowing()) this.customProgress.dismiss();
    }

    @Override
    public void onResponse(int requestCode, Status status, String data) {
        if(requestCode == RequestCode.LIST_MESSAGE && status.getState() == 0 ) {
            // 消息信息回來了
            try {
                // The list is applied before the flag is read; an IOException from readTree skips
                // only the event, not the list update.
                handleMessageListResponse(Message.parseMessagesObject(data));
                JsonNode rootNode = new ObjectMapper().readTree(data);
                JsonNode isUnreadMessage = rootNode.get("isAnyUnreadMessage");
                if(isUnreadMessage != null) {
                    boolean isHasUnreadMessage = isUnreadMessage.asBoolean();
                    EventBus.getDefault().post(new UnreadMessageEvent(isHasUnreadMessage));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A failed list request leaves the adapter unchanged but clears the gesture state and
        // stops both indicators so the list does not stay in refreshing mode.
        if(requestCode == RequestCode.LIST_MESSAGE && status.getState() != 0) {
            requestState = RequestState.nothing;
            this.lvMessages.onRefreshComplete();
            if(this.customProgress.isShowing()) this.customProgress.dismiss();
        }
        // Read and delete replies carry the same isAnyUnreadMessage flag as list replies and are
        // handled the same way; a missing flag posts no event.
        if(requestCode == RequestCode.READ_MESSAGE && status.getState() == 0) {
            try {
                JsonNode rootNode = new ObjectMapper().readTree(data);
                JsonNode isUnreadMessage = rootNode.get("isAnyUnreadMessage");
                if(isUnreadMessage != null) {
                    boolean isHasUnreadMessage = isUnreadMessage.asBoolean();
                    EventBus.getDefault().post(new UnreadMessageEvent(isHasUnreadMessage));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(requestCode == RequestCode.DELETE_MESSAGE && status.getState() == 0) {
            try {
                JsonNode rootNode = new ObjectMapper().readTree(data);
                JsonNode isUnreadMessage = rootNode.get("isAnyUnreadMessage");
                if(isUnreadMessage != null) {
                    boolean isHasUnreadMessage = isUnreadMessage.asBoolean();
                    EventBus.getDefault().post(new UnreadMessageEvent(isHasUnreadMessage));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private enum RequestState {
        load, refresh, nothing;
    }

}
