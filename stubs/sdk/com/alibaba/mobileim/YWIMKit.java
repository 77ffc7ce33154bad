// Stand-in for the Alibaba mobileim SDK (YWIMKit), which no registry serves.
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.ui.StandInConversationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWIMKit {
    private static CustomMessageListener sListener;
    /** The chat messages that reached each user's kit, oldest first. */
    private static final Map<String, List<ChatMessage>> sChats = new HashMap<>();
    private final String mUserId;

    YWIMKit(String userId) {
        mUserId = userId;
    }

    public Intent getConversationActivityIntent() {
        Intent intent = new Intent(YWAPI.sApp, StandInConversationActivity.class);
        intent.putExtra("user_id", mUserId);
        return intent;
    }

    /**
     * Counts only what deliverChatMessage put in sChats, so it stays 0 until a test delivers a
     * message. The SDK counts the user's actual conversations.
     */
    public int getUnreadCount() {
        int count = 0;
        synchronized (sChats) {
            for (ChatMessage message : chat(mUserId)) {
                count += message.read ? 0 : 1;
            }
        }
        return count;
    }

    private static List<ChatMessage> chat(String userId) {
        List<ChatMessage> chat = sChats.get(userId);
        if (chat == null) {
            chat = new ArrayList<>();
            sChats.put(userId, chat);
        }
        return chat;
    }

    /** The IM server's part: a chat message pushed to that user's kit. */
    public static void deliverChatMessage(String userId, String sender, String text) {
        synchronized (sChats) {
            chat(userId).add(new ChatMessage(sender, text));
        }
    }

    /** The user's chat messages as "sender：text" lines, each marked read. */
    public static List<String> readChat(String userId) {
        List<String> lines = new ArrayList<>();
        synchronized (sChats) {
            for (ChatMessage message : chat(userId)) {
                lines.add(message.sender + "：" + message.text);
                message.read = true;
            }
        }
        return lines;
    }

    public void setCustomMessageListener(CustomMessageListener l) {
        sListener = l;
    }

    /** Test hook: a custom message as the IM server would push it. */
    public static void deliverCustomMessage(String type, String content) {
        if (sListener != null) {
            sListener.onCustomMessage(type, content);
        }
    }

    public interface CustomMessageListener {
        void onCustomMessage(String type, String content);
    }

    private static final class ChatMessage {
        final String sender;
        final String text;
        boolean read;

        ChatMessage(String sender, String text) {
            this.sender = sender;
            this.text = text;
        }
    }
}
