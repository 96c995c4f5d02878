// Stand-in for the customer-service IM SDK's event notification (not served by any registry).
package com.quavenia.im.chat.manager;

/**
 * One event told to the registered listeners, with what it is about (a MESSAGE_NEW carries the
 * JXMessage).
 */
public class JXEventNotifier {

    public enum Event {
        MESSAGE_NEW
    }

    private final Event event;
    private final Object data;

    public JXEventNotifier(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
