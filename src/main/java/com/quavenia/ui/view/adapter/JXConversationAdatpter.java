/*
 * Binds a list of JXConversation objects to rows of the jx_item_conversation layout, one row per
 * entry, each showing a title and a last-message text. The adapter keeps the caller's list itself
 * rather than a copy, so getCount and getView read whatever that list holds when the ListView
 * asks.
 */
package com.quavenia.ui.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.ui.R;

import java.util.List;

/**
 * Rows of the conversation list: the trader's name (the subject, else its sub-organisation id)
 * and the last message. Shows the list it is given, as that list is when notified.
 */
public class JXConversationAdatpter extends BaseAdapter {
    private Context context;
    private List<JXConversation> conversations;

    public JXConversationAdatpter(Context context, List<JXConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public JXConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // conversation in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jx_item_conversation, parent, false);
        }
        JXConversation conversation = conversations.get(position);
        TextView subject = convertView.findViewById(R.id.tv_subject);
        TextView lastMessage = convertView.findViewById(R.id.tv_last_message);
        // TextUtils.isEmpty is true for both null and "", so a conversation with subject "" and
        // sub-org id "s1" shows "s1".
        subject.setText(TextUtils.isEmpty(conversation.getSubject()) ? conversation.getSuborgId() : conversation.getSubject());
        // Text is set on every bind, "" for a null message, so a recycled row never keeps the
        // previous conversation's message.
        lastMessage.setText(conversation.getLastMessage() == null ? "" : conversation.getLastMessage());
        return convertView;
    }
}
