package com.quavenia.ui;

/**
 * Look and behaviour of the customer-service screens: colour and image resource ids for the
 * title bar (-1: none set, the layout's own stay), whether end-of-session messages are notified
 * at once, the conversation list page's listener and whether that page is in front.
 */
public class JXUiHelper {
    private static JXUiHelper instance;

    private int mTitleBgColorId = -1;
    private int mTitleTextColorResId = -1;
    private int mTitleLeftImgResId = -1;
    private boolean notifyEndMsg;
    private boolean conversationPage;
    private OnConversationListener conversationListListener;

    public interface OnConversationListener {
        void onConversationChanged();
    }

    public static synchronized JXUiHelper getInstance() {
        if (instance == null) {
            instance = new JXUiHelper();
        }
        return instance;
    }

    public int getmTitleBgColorId() {
        return mTitleBgColorId;
    }

    public int getmTitleTextColorResId() {
        return mTitleTextColorResId;
    }

    public int getmTitleLeftImgResId() {
        return mTitleLeftImgResId;
    }

    /** false: end and evaluation messages refresh the list 100 ms later. */
    public boolean isNotifyEndMsg() {
        return notifyEndMsg;
    }

    public void setConversationListListener(OnConversationListener listener) {
        this.conversationListListener = listener;
    }

    /** Tells the conversation list's listener, if one is set, that the conversations changed. */
    public void notifyConversationChanged() {
        OnConversationListener listener = conversationListListener;
        if (listener != null) {
            listener.onConversationChanged();
        }
    }

    public void setConversationPage(boolean conversationPage) {
        this.conversationPage = conversationPage;
    }
}
