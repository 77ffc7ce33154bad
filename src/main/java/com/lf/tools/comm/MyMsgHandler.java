/*
 * Keeps one process-wide listener per message type string and dispatches each message to the
 * listener for its type. addListener replaces any listener already registered under the same type,
 * and removeListener drops it. handle runs the listener synchronously on the caller's thread, and
 * it does nothing when the message is null or no listener is registered for its type.
 */
package com.lf.tools.comm;

import java.util.HashMap;

/**
 * Dispatches custom messages to the listener registered for their type.
 */
public class MyMsgHandler {
    public interface MsgListener {
        void onMsg(MsgBean msg);
    }

    private static MyMsgHandler sInstance;
    private final HashMap<String, MsgListener> mListeners = new HashMap<String, MsgListener>();

    public static synchronized MyMsgHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MyMsgHandler();
        }
        return sInstance;
    }

    public void addListener(String type, MsgListener listener) {
        mListeners.put(type, listener);
    }

    public void removeListener(String type) {
        mListeners.remove(type);
    }

    public void handle(MsgBean msg) {
        // A null message never reaches getType(), so it falls through with a null listener.
        MsgListener listener = msg == null ? null : mListeners.get(msg.getType());
        if (listener != null) {
            listener.onMsg(msg);
        }
    }
}
