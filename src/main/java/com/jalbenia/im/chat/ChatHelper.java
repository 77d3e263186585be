/*
 * Single helper around QBChatService, built lazily. The first getInstance call sets debug logging
 * and a timeout of 30 before it creates the helper. login skips the server when the socket is
 * already connected. Otherwise it gives the service a ChatCallbackWrapper around the caller's
 * wrapped callback.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.LogLevel;
import com.jalbenia.im.core.QBSettings;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;

import internet.callback.QBEntityCallback;
import internet.callback.QbEntityCallbackWrapper;

public class ChatHelper {
    private static final String logTag = ChatHelper.class.getSimpleName();
    /**
     * Set once when the single helper is built, so every method here uses that same service
     * object.
     */
    private QBChatService chatService = QBChatService.getInstance();
    private static ChatHelper instance;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            createChatService();
        }
        return instance;
    }
    public static QBUser getCurrentUser() {
        return QBChatService.getInstance().getCurrentUser();
    }
    private static synchronized void createChatService() {
        if (instance == null) {
            // These settings run only on the call that finds no instance, so later getInstance
            // calls do not apply them again.
            QBSettings.getInstance().setLogLevel(LogLevel.DEBUG);

            QBChatService.setLogEnabled(true);
            QBChatService.setTimeout(30L);


            instance = new ChatHelper();
        }
    }

    private ChatHelper() {
    }

    public void login(String userId, QBUser user, String token, QBEntityCallback<Void> callback) {
        loginInternal(userId, user, token, new QbEntityCallbackWrapper(callback));
    }

    private void loginInternal(String userId, QBUser user, String token, QBEntityCallback<Void> callback) {

        if (chatService.isSocketConnected()) {
            // When the socket is already connected, success is reported at once with a null result
            // and a null bundle, and no login request is sent.
            callback.onSuccess(null, null);
        } else {
            chatService.login(userId, user, token, new ChatCallbackWrapper(this, callback));
        }
    }

    /**
     * Returns true when chatService.disconnect returns normally. Any exception is printed and
     * returned as false instead of being thrown.
     */
    public boolean disconnect() {
        try {
            chatService.disconnect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static QBUser getSavedUser(){
        return SharedPreferencesUtil.getQbUser();
    }
}
