// Stand-in for the customer-service IM SDK's chat message (not served by any registry).
package com.quavenia.im.chat.common.message;

import java.util.HashMap;
import java.util.Map;

/**
 * One message from the chat server: which kind of chat it belongs to (for customer service, the
 * trader's sub-organisation id says which conversation), what it is, who sent it, its text, and
 * the service's own attributes (JXMessageAttribute keys).
 */
public class JXMessage {

    public enum Type {
        TEXT,
        EVALUATION
    }

    public enum ChatType {
        CHAT,
        CUSTOMER_SERVICE
    }

    private final ChatType chatType;
    private final Type type;
    private final String suborgId;
    private final String from;
    private final String content;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public JXMessage(ChatType chatType, Type type, String suborgId, String from, String content) {
        this.chatType = chatType;
        this.type = type;
        this.suborgId = suborgId;
        this.from = from;
        this.content = content;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public Type getType() {
        return type;
    }

    public String getSuborgId() {
        return suborgId;
    }

    public String getFrom() {
        return from;
    }

    public String getContent() {
        return content;
    }

    /** The message's attributes; the map is the message's own and may be filled in. */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
