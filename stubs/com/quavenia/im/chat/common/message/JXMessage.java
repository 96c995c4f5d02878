// Stand-in for the customer-service IM SDK's chat message (not served by any registry).
package com.quavenia.im.chat.common.message;

import java.util.HashMap;
import java.util.Map;

/**
 * One message of a conversation: which kind of chat it belongs to (for customer service, the
 * trader's sub-organisation id says which conversation), what it is, who sent it, its text and
 * time, and the service's own attributes (JXMessageAttribute keys).
 */
public class JXMessage {

    public enum Type {
        TEXT,
        EVALUATION
    }

    public enum ChatType {
        CHAT,
        GROUP_CHAT,
        CUSTOMER_SERVICE
    }

    private ChatType chatType;
    private Type type;
    private String suborgId;
    private String from;
    private String content;
    private long time;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public JXMessage(ChatType chatType, Type type) {
        this.chatType = chatType;
        this.type = type;
        this.time = System.currentTimeMillis();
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

    public void setSuborgId(String suborgId) {
        this.suborgId = suborgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The message's attributes; the map is the message's own and may be filled in. */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
