/*
 * Prepares the SDK for a test. start first clears the SDK's static singletons so that init builds
 * new instances, then resets ImServer and initialises WMClient with fixed account values and that
 * server's URL. login creates a user on ImServer and installs its token and profile as the current
 * session.
 */
package testutil;

import android.app.Application;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.WMClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * Starts the SDK against the stand-in server as the app's start does. Robolectric keeps static
 * state between tests, so the SDK's singletons are cleared first.
 */
public final class Sdk {

    /**
     * Each name is looked up with Class.forName, so every entry must be on the test classpath or
     * clearSingletons throws.
     */
    private static final String[] SINGLETONS = {
            "com.jalbenia.im.chat.QBChatService", "com.jalbenia.im.chat.IMManager", "com.jalbenia.im.chat.ChatHelper",
            "com.jalbenia.im.chat.utils.UploadTasksHodler", "com.jalbenia.im.dialog.DialogRequests",
            "com.jalbenia.im.dialog.WeMeetingDialogManager", "com.jalbenia.im.dialog.DialogManager",
            "com.jalbenia.im.dialog.SyncDialogUtils", "com.jalbenia.im.auth.WeMeetingAuthManager",
            "com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager", "com.jalbenia.im.videochat.webrtc.QBRTCClient",
            "com.jalbenia.im.videochat.webrtc.QBVideoChatWebRTCSignalingManager", "com.jalbenia.im.videochat.webrtc.WebRtcSessionManager",
            "com.jalbenia.im.contacts.WeMeetingContactsManager", "com.jalbenia.im.push.PushManager",
            "com.jalbenia.im.db.DbHelper", "com.jalbenia.im.db.FilesDbManager", "com.jalbenia.im.db.QbUsersDbManager",
            "com.jalbenia.im.db.NickNameDbHelper", "com.jalbenia.im.db.QbFriendsRequestDbManager",
            "com.jalbenia.im.db.LocalContactsDbManager", "com.jalbenia.im.db.MessageDbManager",
            "com.jalbenia.im.db.QbDialogDbManager", "com.jalbenia.im.core.QBSettings", "com.jalbenia.im.core.WMClient",
            "com.jalbenia.im.core.BaseService", "com.jalbenia.im.core.utils.BroadcastManager",
            "com.jalbenia.im.core.utils.SharedPrefsHelper"};

    public static String start(Application app) {
        clearSingletons();
        ImServer.reset();
        // The same URL is passed for both arguments of setServiceInfo.
        String url = ImServer.url();
        WMClient client = WMClient.getInstance();
        client.setAccountInfo(app, "app-1", "auth-key", "auth-secret", "account-key");
        client.setServiceInfo(url, url);
        client.init(app, "1.0");
        // The URL is returned so the caller can reach the same server the SDK now uses.
        return url;
    }

    /**
     * Creates the user on the server, takes its session token and makes it the current user.
     */
    public static QBUser login(String id, String fullName, String phone) throws Exception {
        JSONObject created = ImServer.createUser(id, fullName, phone);
        BaseService.createBaseService();
        // The server's reply must carry the session token under "token"; otherwise getString
        // throws JSONException, which login passes on.
        BaseService.getBaseService().setPaaSToken(created.getString("token"));
        QBUser user = new QBUser();
        user.setId(id);
        user.setFullName(fullName);
        user.setPhone(phone);
        // The saved user holds only the id, full name and phone set here.
        WeMeetingAuthManager.getInstance().saveUser(user);
        return user;
    }

    /**
     * Clears the SDK's singletons (Robolectric keeps static state between tests).
     */
    public static void clearSingletons() {
        try {
            // The chat service is disconnected before its fields are nulled in the loop below, so
            // a connection left by an earlier test is closed, not just dropped.
            Field chat = Class.forName("com.jalbenia.im.chat.QBChatService").getDeclaredField("instance");
            chat.setAccessible(true);
            if (chat.get(null) != null) {
                ((com.jalbenia.im.chat.QBChatService) chat.get(null)).disconnect();
            }
        } catch (Exception e) {
            // Any reflective failure, such as a missing instance field, stops setup with
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Non-final static fields of object type go to null. Finals stay as they are,
                    // and primitives cannot take null.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    } else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getName().equals("openCount")) {
                        field.setAccessible(true);
                        field.setInt(null, 0);
                    }
                }
            } catch (Exception e) {
                // The class name becomes the message, so the failing entry is visible.
                throw new IllegalStateException(name, e);
            }
        }
    }
}
