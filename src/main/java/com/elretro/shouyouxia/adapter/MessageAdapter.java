/*
 * Shows messages in a ListView with a date, title, one-line or full content, and an unread marker.
 * refreshMessages replaces the list, loadMoreMessages extends it, and updateMessage and
 * deleteMessage edit it by position; each one then rebinds the rows. updateView takes a row view
 * and toggles that row's content between one line and full text. The expandedMessages set
 * remembers that choice per message, so getView can restore it when rows are recycled.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.model.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageAdapter extends BaseAdapter {
    private static final class MessageViewHolder {
        TextView tvMessageDate;
        TextView tvMessageTitle;
        TextView tvMessageContent;
        View tvMessageUnread;
        /**
         * The message this row view shows now; its expansion is kept in expandedMessages, so a
         * recycled view does not carry it to another message.
         */
        Message message;
    }

    private LayoutInflater layoutInflater;
    private List<Message> messages;
    /**
     * Messages whose content is shown in full. Membership uses Message equality and hashing, and
     * nothing here clears the set on refresh or delete.
     */
    private Set<Message> expandedMessages = new HashSet<Message>();

    public MessageAdapter(Context context) {
        super();
        this.layoutInflater = LayoutInflater.from(context);
        this.messages = new ArrayList<Message>();
    }

    public void refreshMessages(List<Message> refreshMessages){
        // Copies the given list, so later loads and deletes never change the caller's list.
        messages = new ArrayList<Message>(refreshMessages);
        notifyDataSetChanged();
    }

    public void loadMoreMessages(List<Message> newComesMessages){
        messages.addAll(newComesMessages);
        notifyDataSetChanged();
    }

    public void updateMessage(Message message, int position) {
        // Replaces the entry in place and keeps every other message at its position; position must
        // be from 0 to size-1.
        messages.remove(position);
        messages.add(position, message);
        notifyDataSetChanged();
    }

    public Message deleteMessage(int position) {
        // Returns the removed message so the caller can act on it after the row disappears.
        Message message = messages.remove(position);
        notifyDataSetChanged();
        return message;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder messageViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.message_item, parent, false);
            messageViewHolder = new MessageViewHolder();
            messageViewHolder.tvMessageDate = (TextView) convertView.findViewById(R.id.tvMessageDate);
            messageViewHolder.tvMessageTitle = (TextView) convertView.findViewById(R.id.tvMessageTitle);
            messageViewHolder.tvMessageContent = (TextView) convertView.findViewById(R.id.tvMessageContent);
            messageViewHolder.tvMessageUnread = convertView.findViewById(R.id.tvMessageUnread);
            convertView.setTag(messageViewHolder);
        } else {
            messageViewHolder = (MessageViewHolder) convertView.getTag();
        }
        Message message = messages.get(position);
        messageViewHolder.tvMessageDate.setText(message.getCreateTime());
        messageViewHolder.tvMessageTitle.setText(message.getTitle());
        messageViewHolder.tvMessageContent.setText(message.getContent());
        messageViewHolder.message = message;
        // Reapplies the message's flag, because a reused view may have been left expanded.
        if (expandedMessages.contains(message)) {
            messageViewHolder.tvMessageContent.setSingleLine(false);
        } else {
            messageViewHolder.tvMessageContent.setSingleLine();
        }
        // Both branches set visibility, because a recycled row may come from a message with the
        // other read state.
        if (message.isRead()) {
            messageViewHolder.tvMessageUnread.setVisibility(View.INVISIBLE);
        } else {
            messageViewHolder.tvMessageUnread.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void updateView(View convertView) {
        // Toggles the content between a single ellipsized line and the full text.
        if (convertView != null) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            if (messageViewHolder != null) {
                // Toggles the message in the set: remove succeeds for an expanded message;
                // otherwise the message is added.
                if (!expandedMessages.remove(messageViewHolder.message)) {
                    expandedMessages.add(messageViewHolder.message);
                }
                // Flips the visible state from the TextView's current layout. More than one line
                // means the row is expanded, so it collapses. A single line cut with an ellipsis
                // expands. A single line with no ellipsis already shows everything and stays as
                // is.
                Layout layout = messageViewHolder.tvMessageContent.getLayout();
                if (layout.getLineCount() > 1) {
                    messageViewHolder.tvMessageContent.setSingleLine();
                } else {
                    int ellipsisCount = layout.getEllipsisCount(layout.getLineCount() - 1);
                    if (ellipsisCount > 0) {
                        messageViewHolder.tvMessageContent.setSingleLine(false);
                    }
                }
            }
        }
    }

}
