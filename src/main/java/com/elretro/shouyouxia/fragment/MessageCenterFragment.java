/*
 * Shows a message-center list whose first row summarises system messages and whose other rows are
 * customer-service IM conversations. init starts the IM SDK through SPKitManager, reads its
 * conversation list and wraps it in the inner adapter; requestLastMessage asks MessageService for
 * the newest system message, and onResponse stores it in the message field that getView reads for
 * row 0. The adapter is redrawn after that response, after an activity result and on two EventBus
 * events, which arrive only between onStart and onStop. Tapping row 0 opens MessageActivity and
 * tapping any other row opens an IM chat; both first cancel pending requests and drop the service.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.common.YWAsyncBaseAdapter;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.MessageActivity;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.RoundedImageView.RoundedImageView;
import com.elretro.shouyouxia.event.ConversationUnreadEvent;
import com.elretro.shouyouxia.event.RequestUnreadEvent;
import com.elretro.shouyouxia.event.UnreadMessageEvent;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.message.MessageService;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.model.Message;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageCenterFragment extends Fragment implements AdapterView.OnItemClickListener,ServiceListener {

    public static final String FragmentTag = MessageCenterFragment.class.getSimpleName();

    private ListView lvMessages;
    private MessageCenterConversationListAdapter conversationListAdapter;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread, where adapter
     * notifications must happen.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Newest system message shown in row 0; stays null until a successful response, and getView
     * then shows placeholder text and an empty date.
     */
    private Message message;
    /**
     * Created lazily by requestLastMessage and set back to null by cancelRequest, so the next
     * request gets a fresh instance.
     */
    private MessageService messageService;

    private IYWConversationListener mConversationListener = new IYWConversationListener() {


        @Override
        public void onItemUpdated() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    conversationListAdapter.notifyDataSetChangedWithAsyncLoad();
                }
            });
        }


    };


    @Override
    public void onStart() {
        super.onStart();
        // Registration is required for the two @Subscribe methods below; pairing it with
        // unregister in onStop limits delivery to the started period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_message_center, container, false);
        this.lvMessages = (ListView) fragmentView.findViewById(R.id.lvMessages);
        // init must run before requestLastMessage, because onResponse calls notifyDataSetChanged
        // on the adapter that init creates.
        init();
        requestLastMessage();
        return fragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // Each time the fragment is shown again, other subscribers are asked to refresh unread
            // state and the newest system message is fetched again.
            EventBus.getDefault().post(new RequestUnreadEvent());
            requestLastMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws on return from MessageActivity or a chat, so unread indicators reflect messages
        // read there; request and result codes are not checked.
        this.conversationListAdapter.notifyDataSetChanged();
    }

    private void init() {
        SPKitManager.getInstance().initIMSDK();
        YWIMCore mIMCore = SPKitManager.getInstance().getmIMCore();
        IYWConversationService mConversationService = mIMCore.getConversationService();
        List<YWConversation> mConversationList = mConversationService.getConversationList();
        // The adapter keeps this same list object and reads it on every getCount and getView call.
        conversationListAdapter = new MessageCenterConversationListAdapter(mConversationList);
        this.lvMessages.setAdapter(conversationListAdapter);
        this.lvMessages.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        YWConversation conversation = this.conversationListAdapter.getItem(position);
        // A null item can only be row 0, the system-message row, because getItem returns null just
        // for position 0.
        if(conversation == null){
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            // Pending requests are cancelled and the service dropped before leaving;
            // onHiddenChanged or a new view later calls requestLastMessage, which creates a new
            // service.
            cancelRequest();
            startActivityForResult(intent,RequestCode.READ_MESSAGE);
        }else{
            YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(), "YOUR_IM_APP_KEY");
            // The chat target is the latest e-service contact id of the tapped conversation.
            EServiceContact contact = new EServiceContact(conversation.getLatestEServiceContactId(), 0);
            Intent intent = mIMKit.getChattingActivityIntent(contact);
            cancelRequest();
            startActivityForResult(intent,RequestCode.READ_MESSAGE);
        }
    }

    @Override
    public void onResponse(int requestCode, Status status, String data) {
        // State 0 counts as success; any other state keeps the previous message. The request code
        // is not checked, since this fragment only sends the latest-message request.
        if(status.getState() == 0) {
            // 获取最后一笔信息
            message = Message.parseMessageObject(data) ;
            conversationListAdapter.notifyDataSetChanged();
        }
    }

    private void requestLastMessage() {
        if (messageService == null) {
            messageService = MessageService.getInstance(this);
        }
        messageService.lastMessage(RequestCode.LATEST_MESSAGE, ShouYouXiaApplication.getCurrentUser().getId());
    }

    private void cancelRequest() {
        if(messageService != null) {
            messageService.cancel_all_request();
            messageService = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnreadMessageEvent event) {
        // Both events only trigger a redraw; row 0 then reads the application-wide unread flag and
        // other rows read their conversation's unread count.
        this.conversationListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConversationUnreadEvent event) {
        this.conversationListAdapter.notifyDataSetChanged();
    }

    /**
     * Row 0 is the system-message row and rows 1..n map to mList index position - 1; with 3
     * conversations getCount is 4 and position 2 shows mList.get(1).
     */
    private class MessageCenterConversationListAdapter extends YWAsyncBaseAdapter {

        private List<YWConversation> mList;

        MessageCenterConversationListAdapter(List<YWConversation> list){
            this.mList = list;
        }

        /**
         * Rows read their data directly from the conversation objects, so nothing is loaded here.
         */
        @Override
        public void loadAsyncTask() {

        }

        @Override
        public int getCount() {
            // The extra 1 is the system row, so an empty conversation list still shows one row.
            return this.mList.size() + 1 ;
        }

        @Override
        public YWConversation getItem(int position) {
            return position == 0 ? null : this.mList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationViewHolder conversationViewHolder;
            // A new row inflates the layout once and caches its views in a holder stored as the
            // tag; recycled rows reuse that holder and skip the findViewById calls.
            if(convertView == null) {
                conversationViewHolder = new ConversationViewHolder();
                // Both row kinds share this layout and differ only in the icon and the texts set
                // below.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_conversation_list_system_message,parent,false);
                conversationViewHolder.messageIcon = (RoundedImageView) convertView.findViewById(R.id.ivIcon);
                conversationViewHolder.conversationTitle = (TextView) convertView.findViewById(R.id.tvConversationTitle);
                conversationViewHolder.conversationContent = (TextView) convertView.findViewById(R.id.tvConversationContent);
                conversationViewHolder.conversationDate = (TextView) convertView.findViewById(R.id.tvConversationDate);
                conversationViewHolder.conversationIndicator = (ImageView) convertView.findViewById(R.id.ivUnreadIndicator);
                convertView.setTag(conversationViewHolder);
            }else{
                conversationViewHolder = (ConversationViewHolder) convertView.getTag();
            }

            YWConversation conversation = getItem(position);
            if(conversation == null){
                conversationViewHolder.messageIcon.setImageResource(R.drawable.system_message);
                conversationViewHolder.conversationTitle.setText(R.string.system_message);
                if(message == null){
                    conversationViewHolder.conversationContent.setText("暂无消息");
                    conversationViewHolder.conversationDate.setText("");
                }else{
                    conversationViewHolder.conversationContent.setText(message.getTitle());
                    conversationViewHolder.conversationDate.setText(message.getCreateTime());
                }

                // The system row's unread dot follows the application-wide flag rather than any
                // conversation.
                conversationViewHolder.conversationIndicator.setVisibility(ShouYouXiaApplication.getInstance().isHasMessageUnread() ? View.VISIBLE : View.INVISIBLE);
            }else{
                conversationViewHolder.messageIcon.setImageResource(R.drawable.cs_message);
                conversationViewHolder.conversationTitle.setText(conversation.getLatestEServiceContactId());
                conversationViewHolder.conversationContent.setText(conversation.getLatestContent());
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the dot
                // is shown.
                conversationViewHolder.conversationIndicator.setVisibility(conversation.getUnreadCount() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
            return convertView;
        }
    }


    /**
     * Static so the holder keeps no reference to the fragment; it only caches the five child views
     * of one row.
     */
    private static final class ConversationViewHolder {
        private RoundedImageView messageIcon ;
        private TextView conversationTitle ;
        private TextView conversationContent ;
        private TextView conversationDate ;
        private ImageView conversationIndicator;
    }


}
