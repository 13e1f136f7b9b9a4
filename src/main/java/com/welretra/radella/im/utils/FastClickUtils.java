package com.welretra.radella.im.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMConversation;
import com.welretra.radella.im.conversation.k.ConversationItem;
import com.hyphenate.chat.adapter.EMAConversation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the chat screens: a guard against repeated taps, the clipboard, the storage
 * folder, and the conversations that the list shows.
 */
public final class FastClickUtils {
    /** Taps closer together than this count as one. */
    private static final long MIN_CLICK_INTERVAL = 500L;
    private static long lastClickTime;

    private FastClickUtils() {
    }

    /** True when the previous tap came less than MIN_CLICK_INTERVAL ago. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_INTERVAL;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    public static void copyText(Context context, CharSequence text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null && text != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyToClipboard(Context context, String text) {
        copyText(context, text);
    }

    /** The app's folder on external storage, or its files folder when there is none. */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Keeps the conversations (and the folded rows of ConversationLoader) that hold at least one
     * message; empty ones are not listed.
     */
    public static List<EMBase<EMAConversation>> filterConversations(List<EMBase<EMAConversation>> conversations) {
        List<EMBase<EMAConversation>> result = new ArrayList<>();
        if (conversations == null) {
            return result;
        }
        for (EMBase<EMAConversation> base : conversations) {
            EMConversation conversation = base instanceof ConversationItem
                    ? ((ConversationItem) base).getConversation() : base instanceof EMConversation ? (EMConversation) base : null;
            if (conversation != null && conversation.getLastMessage() != null) {
                result.add(base);
            }
        }
        return result;
    }
}
