/*
 * Coordinates the login session from one lazily created instance, whose application context must
 * be set through init before any context-based call runs. After a server login, saveUser stores
 * the user as self, connectToSocket logs into the chat server with this device's UUID, and
 * registDeviceToken sends a push registration id. The user and token are persisted through
 * SharedPreferencesUtil and PaaSTokenUtils. logout disconnects chat, unregisters the push account,
 * and then clears the stored user, token, notifications and message listeners.
 */
package com.jalbenia.im.auth;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.chat.ChatHelper;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.DeviceUUID;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.users.QBUsers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import internet.callback.QBEntityCallback;
import internet.exception.BaseServiceException;

public class WeMeetingAuthManager {
    public final static String TAG = "WeMeetingAuthManager";

    private final int requestCodeOne = 1001;
    private final int requestCodeTwo = 1002;
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor
     * prevents any other instance.
     */
    private static WeMeetingAuthManager instance = null;

    Context context = null;
    private WeMeetingAuthManager(){
    }
    public static WeMeetingAuthManager getInstance(){
        if (instance == null) {
            instance = new WeMeetingAuthManager();
        }
        return instance;
    }

    public void init(Context _context){
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held for the manager's lifetime.
        this.context = _context.getApplicationContext();
    }

    public DeviceUUID getDeviceUUid(){
        return new DeviceUUID(context);
    }

    public boolean isConnected(){
        return QBChatService.getInstance().isConnected();
    }

    /**
     * after login server succeed , to connect the weMeeting socket IM server
     */
    public void connectToSocket(String postUserUuid, QBUser qbUser, QBEntityCallback<Void> callback) {
        DeviceUUID deviceUUID = getDeviceUUid();
        // The device UUID is turned into a string so the chat login can identify this device.
        ChatHelper.getInstance().login(postUserUuid, qbUser, deviceUUID.getDeviceUuid().toString(), callback);
    }

    /**
     * the login server succeed
     */
    public void saveUser(QBUser qbUser){
        // The user is marked SELF before saving, so both the preferences copy and the database row
        // record it as the signed-in user.
        qbUser.setType(QBUserType.SELF);
        SharedPreferencesUtil.saveQbUser(qbUser);
        QbUsersDbManager.getInstance(context).saveUser(qbUser);
    }

    public void qrcodeConfirm(String qrCodeStr, QBEntityCallback callback){
        QBAuth.confirmQrCode(qrCodeStr, callback);
    }

    public boolean disConnectSocket(){
        QBChatService.getInstance().disconnect();
        // Returns true whether or not the disconnect succeeded.
        return true;
    }

    public void logout(){
        // All cleanup below runs only when disconnect() returns true; otherwise nothing is cleared.
        if (ChatHelper.getInstance().disconnect()) {
            String deviceToken = MiPushClient.getRegId(context);
            // Any exception in the unregister step is printed and swallowed, so the cleanup below
            // still runs.
            try {
                SharedPreferencesUtil.getQbUser();
                // Xiaomi  unregister
                MiPushClient.unsetUserAccount(context, deviceToken, "");

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            SharedPreferencesUtil.removeQbUser();

            // clear data
            PaaSTokenUtils.clearTokenData();
            MiPushClient.clearNotification(context);

            QBChatService.getInstance().clearMessageListeners();

        }
    }

    public void registDeviceToken(QBUser qbUser){
        // The manufacturer is lower-cased before the comparison, so every casing of that name
        // skips registration.
        if (!Build.MANUFACTURER.toLowerCase().equals("huawei")) {
            Log.i("UMeng_PUSH", "device token send");
            PushAgent mPushAgent = PushAgent.getInstance(context);

            // An empty registration id sends nothing. Otherwise the id is sent with the current
            // chat user's id rather than the user passed in.
            if (!TextUtils.isEmpty(mPushAgent.getRegistrationId())){
                QBAuth.loginWithCredentials(mPushAgent.getRegistrationId(), ChatHelper.getCurrentUser().getId(), new DeviceTokenCallback(this));
            }
        }
    }

    public void registDeviceToken(String deviceToken, String postUserUuid, QBEntityCallback callback){
        QBAuth.loginWithCredentials(deviceToken, postUserUuid, callback);
    }

    public void setLastLoginUser(QBUser qbUser) {
        // A null user is ignored, which leaves the previously stored user in place.
        if (qbUser != null)
            SharedPreferencesUtil.saveQbUser(qbUser);
    }

    public QBUser getLastLoginUser() {
        return SharedPreferencesUtil.getQbUser();
    }

    public void setLastLoginToken(String paasToken) {
        if (paasToken != null) {
            try {
                // If setting the token throws, saveTokenData is skipped and nothing is persisted.
                QBAuth.getBaseService().setPaaSToken(paasToken);
                PaaSTokenUtils.saveTokenData();
            } catch (BaseServiceException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public String getLastLoginToken() {
        return PaaSTokenUtils.getCurrentToken();
    }

    //to get user location.
    public void getLocation(QBEntityCallback callback){
        QBUsers.a(callback);
    }

    //to change user info.
    public void changeUserInfo(QBUser qBUser, QBEntityCallback<QBUser> callback){
        // Wrapping the callback means the stored copies of the user are updated before the
        // caller's onSuccess runs.
        QBUsers.a(qBUser, new UserInfoCallback(this,callback));
    }

}
