// Stand-in for the customer-service IM SDK's conversation (not served by any registry).
package com.quavenia.im.chat.common.message;

import java.util.Objects;

/**
 * A conversation of the signed-in user: its chat type, the trader it is with (sub-organisation
 * id, subject = the trader's name, pid, logo) and its last message. Two conversations are equal
 * when chat type and sub-organisation id are. id is its row in the user's store, 0 before it is
 * saved.
 */
public class JXConversation {
    private long id;
    private JXMessage.ChatType chatType;
    private String suborgId;
    private String subject;
    private String pid;
    private String logoUrl;
    private String lastMessage;

    public JXConversation(JXMessage.ChatType chatType, String suborgId) {
        this.chatType = chatType;
        this.suborgId = suborgId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public JXMessage.ChatType getChatType() {
        return chatType;
    }

    public String getSuborgId() {
        return suborgId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JXConversation)) {
            return false;
        }
        JXConversation other = (JXConversation) o;
        return chatType == other.chatType && Objects.equals(suborgId, other.suborgId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chatType, suborgId);
    }

    @Override
    public String toString() {
        return "JXConversation{" + chatType + ", " + suborgId + ", " + subject + "}";
    }
}
