// Stand-in for the IM SDK's EMClient (the real SDK and its server are not served): signs a user in
// to the in-memory IMServer, holds that user's conversations, and delivers the messages waiting
// for the user to the registered listeners. Calls complete on the calling thread.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Keeps one process-wide client whose sign-in checks only locally that the name is not blank, the
 * password not empty and no user already signed in, so any non-empty password is accepted, whereas
 * the real SDK authenticates the user with its server. A successful login marks the client
 * connected, tells the connection listeners and then the callback, and only after that hands the
 * chat manager the messages IMServer was holding. A second login fails with USER_ALREADY_LOGIN
 * until logout has cleared the user.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private Context context;
    private EMOptions options = new EMOptions();
    private boolean debugMode;
    private String currentUser;
    private boolean connected;
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager(this);
    private final EMPushManager pushManager = new EMPushManager(this);
    private final EMCallManager callManager = new EMCallManager(this);

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? options : new EMOptions();
    }

    public EMOptions getOptions() {
        return options;
    }

    /**
     * The flag is only stored here and EMLog keeps every level regardless, unlike the SDK, where
     * this switch turns its debug logging on.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** True while a session from an earlier login is kept (until logout). */
    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void login(String username, String password, EMCallBack callback) {
        int error = EMError.EM_NO_ERROR;
        String reason = null;
        synchronized (this) {
            if (username == null || username.trim().isEmpty()) {
                error = EMError.INVALID_USER_NAME;
                reason = "invalid user name";
            } else if (password == null || password.isEmpty()) {
                error = EMError.USER_AUTHENTICATION_FAILED;
                reason = "invalid password";
            } else if (currentUser != null) {
                error = EMError.USER_ALREADY_LOGIN;
                reason = "user " + currentUser + " is already logged in";
            } else {
                currentUser = username;
                connected = true;
                if (context != null) {
                    PathUtil.getInstance().initDirs(context, username);
                }
            }
        }
        if (error != EMError.EM_NO_ERROR) {
            EMLog.e("EMClient", "login failed: " + reason);
            if (callback != null) {
                callback.onError(error, reason);
            }
            return;
        }
        for (EMConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onConnected();
        }
        if (callback != null) {
            callback.onSuccess();
        }
        chatManager.deliver(IMServer.take(username));
    }

    public void logout(boolean unbindToken) {
        // the chat manager takes its own lock and then reads the user: unloaded before this lock, in that order
        chatManager.unload();
        synchronized (this) {
            if (unbindToken && currentUser != null) {
                IMServer.setPushToken(currentUser, null);
            }
            currentUser = null;
            connected = false;
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The server drops this client (another device's login, a removed account, a lost network): the listeners hear the error. */
    public void disconnect(int error) {
        synchronized (this) {
            connected = false;
        }
        for (EMConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onDisconnected(error);
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean sendFCMTokenToServer(String token) {
        String user = getCurrentUser();
        if (user == null) {
            return false;
        }
        IMServer.setPushToken(user, token);
        return true;
    }

    /** Writes the kept log lines gzipped to a file in the cache folder and returns its path. */
    public String compressLogs() throws HyphenateException {
        if (context == null) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "client not initialised");
        }
        File file = new File(context.getCacheDir(), "emlogs.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            for (String line : EMLog.lines()) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.getMessage());
        }
        return file.getAbsolutePath();
    }

    Context context() {
        return context;
    }
}
