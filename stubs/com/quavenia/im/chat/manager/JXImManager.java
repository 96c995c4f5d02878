// Stand-in for the customer-service IM SDK's main manager and its chat server (not served by any registry).
package com.quavenia.im.chat.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavenia.im.callback.JXEventListner;
import com.quavenia.im.chat.common.entity.JXTraderConfig;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry: init(Context, appKey) starts it; McsUser opens the signed-in user's store,
 * Conversation keeps that user's conversations, Message tells listeners of new messages, Config
 * holds the trader being talked to.
 *
 * The store is the SQLite database "jx_im.db", table "conversation", one row per conversation with
 * the user's name in the "username" column; every query is parameterised.
 */
public class JXImManager {
    private static JXImManager instance;
    private Context context;
    private Store store;

    public static synchronized JXImManager getInstance() {
        if (instance == null) {
            instance = new JXImManager();
        }
        return instance;
    }

    /**
     * Starts the SDK with the app's context and key. A new application context (a new process)
     * starts from nothing: no user, no conversations in memory.
     */
    public synchronized void init(Context context, String appKey) {
        Context appContext = context.getApplicationContext();
        if (this.context != appContext) {
            if (store != null) {
                store.close();
                store = null;
            }
            this.context = appContext;
            McsUser.getInstance().username = null;
            Conversation.getInstance().conversations.clear();
        }
        JXConfigManager.getInstance().setAppKey(appKey);
    }

    public String getAppKey() {
        return JXConfigManager.getInstance().getAppKey();
    }

    private synchronized SQLiteDatabase db() {
        if (store == null) {
            store = new Store(context);
        }
        return store.getWritableDatabase();
    }

    private static class Store extends SQLiteOpenHelper {
        Store(Context context) {
            super(context, "jx_im.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE conversation ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "username TEXT NOT NULL, "
                    + "chat_type TEXT NOT NULL, "
                    + "suborg_id TEXT, "
                    + "subject TEXT, "
                    + "pid TEXT, "
                    + "logo_url TEXT, "
                    + "last_message TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The signed-in user of the service.
     */
    public static class McsUser {
        private static McsUser instance;
        private String username;

        public static synchronized McsUser getInstance() {
            if (instance == null) {
                instance = new McsUser();
            }
            return instance;
        }

        /**
         * Makes the user the signed-in one and opens the store. Another user than before empties
         * the conversations in memory; loadAllConversations reads the user's own.
         */
        public synchronized void initDbWithUsername(String username) {
            if (!username.equals(this.username)) {
                Conversation.getInstance().conversations.clear();
            }
            this.username = username;
            JXImManager.getInstance().db();
        }

        /** The signed-in user, null before initDbWithUsername. */
        public synchronized String getUsername() {
            return username;
        }
    }

    /**
     * The signed-in user's conversations: in memory (getAllConversations) and in the store.
     */
    public static class Conversation {
        private static Conversation instance;
        private final List<JXConversation> conversations = new CopyOnWriteArrayList<JXConversation>();

        public static synchronized Conversation getInstance() {
            if (instance == null) {
                instance = new Conversation();
            }
            return instance;
        }

        /**
         * Replaces the conversations in memory with the signed-in user's rows, oldest first.
         */
        public synchronized void loadAllConversations() {
            String username = McsUser.getInstance().getUsername();
            List<JXConversation> loaded = new ArrayList<JXConversation>();
            if (username != null) {
                Cursor cursor = JXImManager.getInstance().db().query("conversation",
                        new String[]{"id", "chat_type", "suborg_id", "subject", "pid", "logo_url", "last_message"},
                        "username = ?", new String[]{username}, null, null, "id");
                try {
                    while (cursor.moveToNext()) {
                        JXConversation conversation = new JXConversation(
                                JXMessage.ChatType.valueOf(cursor.getString(1)), cursor.getString(2));
                        conversation.setId(cursor.getLong(0));
                        conversation.setSubject(cursor.getString(3));
                        conversation.setPid(cursor.getString(4));
                        conversation.setLogoUrl(cursor.getString(5));
                        conversation.setLastMessage(cursor.getString(6));
                        loaded.add(conversation);
                    }
                } finally {
                    cursor.close();
                }
            }
            conversations.clear();
            conversations.addAll(loaded);
        }

        /** The conversations in memory (live, safe to read while it changes). */
        public Collection<JXConversation> getAllConversations() {
            return conversations;
        }

        /** The first conversation in memory with that chat type and sub-organisation id, or null. */
        public JXConversation getConversation(JXMessage.ChatType chatType, String suborgId) {
            JXConversation wanted = new JXConversation(chatType, suborgId);
            for (JXConversation conversation : conversations) {
                if (conversation.equals(wanted)) {
                    return conversation;
                }
            }
            return null;
        }

        /**
         * Writes the conversation to the signed-in user's store: a new one (id 0) is inserted,
         * gets its id and is added to memory; a stored one has its row updated.
         */
        public synchronized void saveConversation(JXConversation conversation) {
            String username = McsUser.getInstance().getUsername();
            if (username == null) {
                throw new IllegalStateException("no signed-in user: initDbWithUsername first");
            }
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("chat_type", conversation.getChatType().name());
            values.put("suborg_id", conversation.getSuborgId());
            values.put("subject", conversation.getSubject());
            values.put("pid", conversation.getPid());
            values.put("logo_url", conversation.getLogoUrl());
            values.put("last_message", conversation.getLastMessage());
            SQLiteDatabase db = JXImManager.getInstance().db();
            if (conversation.getId() == 0) {
                conversation.setId(db.insertOrThrow("conversation", null, values));
                conversations.add(conversation);
            } else {
                db.update("conversation", values, "id = ? AND username = ?",
                        new String[]{String.valueOf(conversation.getId()), username});
            }
        }
    }

    /**
     * Messages: listeners registered here are told of each new message.
     */
    public static class Message {
        private static Message instance;
        private final List<JXEventListner> listeners = new CopyOnWriteArrayList<JXEventListner>();

        public static synchronized Message getInstance() {
            if (instance == null) {
                instance = new Message();
            }
            return instance;
        }

        public void registerEventListener(JXEventListner listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeEventListener(JXEventListner listener) {
            listeners.remove(listener);
        }

        /**
         * A message the chat server delivers. With a signed-in user it becomes the last message of
         * its conversation (chat type + sub-organisation id), which is created when new: named
         * after the current trader config when that is its trader, else after the sender. Then
         * every listener is told MESSAGE_NEW with the message, on the calling thread.
         */
        public void receiveMessage(JXMessage message) {
            if (McsUser.getInstance().getUsername() != null) {
                Conversation manager = Conversation.getInstance();
                synchronized (manager) {
                    JXConversation conversation = manager.getConversation(message.getChatType(), message.getSuborgId());
                    if (conversation == null) {
                        conversation = new JXConversation(message.getChatType(), message.getSuborgId());
                        JXTraderConfig trader = Config.getInstance().getTraderConfig();
                        if (trader != null && message.getSuborgId() != null && message.getSuborgId().equals(trader.getSuborgId())) {
                            conversation.setSubject(trader.getName());
                            conversation.setPid(trader.getPid());
                            conversation.setLogoUrl(trader.getLogoUrl());
                        } else {
                            conversation.setSubject(message.getFrom());
                        }
                    }
                    conversation.setLastMessage(message.getContent());
                    manager.saveConversation(conversation);
                }
            }
            JXEventNotifier notifier = new JXEventNotifier(JXEventNotifier.Event.MESSAGE_NEW, message);
            for (JXEventListner listener : listeners) {
                listener.onEvent(notifier);
            }
        }
    }

    /**
     * The trader (merchant) whose customer service is talked to.
     */
    public static class Config {
        private static Config instance;
        private JXTraderConfig traderConfig;

        public static synchronized Config getInstance() {
            if (instance == null) {
                instance = new Config();
            }
            return instance;
        }

        public synchronized void setTraderConfig(JXTraderConfig traderConfig) {
            this.traderConfig = traderConfig;
        }

        public synchronized JXTraderConfig getTraderConfig() {
            return traderConfig;
        }
    }
}
