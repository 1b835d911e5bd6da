// Stand-in for the chat SDK's chat screen (com.alibaba.mobileim): one conversation's messages, typed text sent, and the app's chat advice shown.
package com.alibaba.mobileim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import java.util.ArrayList;
import java.util.List;

public class ChattingActivity extends FragmentActivity {

    static final String EXTRA_USER_ID = "com.alibaba.mobileim.userId";
    static final String EXTRA_CONTACT_ID = "com.alibaba.mobileim.contactId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChattingFragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * From top to bottom: the title, the view given to YWIMKit.showCustomView, the messages, the reply bar's items and
     * the text box with its send button.
     */
    public static class ChattingFragment extends Fragment implements Pointcut {

        private IYWConversationService mConversationService;
        private ArrayAdapter<YWMessage> mAdapter;
        private final IYWConversationUnreadChangeListener mChangeListener = new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                mAdapter.notifyDataSetChanged();
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            YWIMCore core = YWAPI.createIMCore(getArguments().getString(EXTRA_USER_ID), null);
            mConversationService = core.getConversationService();
            final YWConversation conversation = mConversationService.getConversationCreater()
                    .createConversationIfNotExist(new EServiceContact(getArguments().getString(EXTRA_CONTACT_ID), 0));
            final IMChattingPageUI pageUI = (IMChattingPageUI) AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
            IMChattingPageOperateion pageOperation =
                    (IMChattingPageOperateion) AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);

            View title = pageUI == null ? null : pageUI.getCustomTitleView(this, context, inflater, conversation);
            if (title == null) {
                TextView titleText = new TextView(context);
                titleText.setText(conversation.getLatestEServiceContactId());
                title = titleText;
            }
            root.addView(title);

            if (core.mCustomView != null) {
                if (core.mCustomView.getParent() != null) {
                    ((ViewGroup) core.mCustomView.getParent()).removeView(core.mCustomView);
                }
                root.addView(core.mCustomView);
                core.mCustomView = null;
            }

            ListView messageList = new ListView(context);
            mAdapter = new ArrayAdapter<YWMessage>(context, 0, conversation.getMessageList()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView messageText = new TextView(getContext());
                    YWMessage message = getItem(position);
                    messageText.setText(message.getContent());
                    // Every message is passed with true as its own-message flag, so the advice
                    // never sees an incoming message, whereas the SDK tells the user's messages
                    // apart from the contact's.
                    int background = pageUI == null ? 0 : pageUI.getMsgBackgroundResId(conversation, message, true);
                    if (background > 0) {
                        messageText.setBackgroundResource(background);
                    }
                    return messageText;
                }
            };
            messageList.setAdapter(mAdapter);
            root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            mConversationService.addTotalUnreadChangeListener(mChangeListener);

            List<ReplyBarItem> items = new ArrayList<>();
            if (pageOperation != null) {
                items = pageOperation.getCustomReplyBarItemList(this, conversation, items);
            }
            LinearLayout replyBar = new LinearLayout(context);
            for (ReplyBarItem item : items) {
                Button itemButton = new Button(context);
                itemButton.setText(item.getItemLabel());
                itemButton.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
                itemButton.setOnClickListener(item.getOnClicklistener());
                replyBar.addView(itemButton);
            }
            root.addView(replyBar);

            LinearLayout inputBar = new LinearLayout(context);
            final EditText input = new EditText(context);
            inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (input.length() == 0) {
                        return;
                    }
                    YWMessage message = YWMessageChannel.createTextMessage(input.getText().toString());
                    conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
                        @Override
                        public void onSuccess(Object... result) {
                            input.setText("");
                        }

                        @Override
                        public void onError(int code, String info) {
                        }

                        @Override
                        public void onProgress(int progress) {
                        }
                    });
                }
            });
            inputBar.addView(send);
            root.addView(inputBar);
            return root;
        }

        @Override
        public void onDestroyView() {
            mConversationService.removeTotalUnreadChangeListener(mChangeListener);
            super.onDestroyView();
        }
    }
}
