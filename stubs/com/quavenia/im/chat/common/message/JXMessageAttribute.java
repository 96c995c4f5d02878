// Stand-in for the customer-service IM SDK's message attribute keys (not served by any registry).
package com.quavenia.im.chat.common.message;

public enum JXMessageAttribute {
    /** The service's own message type code, e.g. "K" or "E" for a session end. */
    TYPE("type");

    private final String value;

    JXMessageAttribute(String value) {
        this.value = value;
    }

    /** The key under which the attribute is kept in JXMessage.getAttributes(). */
    public String value() {
        return value;
    }
}
