package testutil;

import android.app.Application;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Two parties chatting: the SDK signed in as u1 and connected, and a Peer u2, with a private
 * dialog between them.
 */
public final class Chat {
    public QBUser me;
    public QBUser bob;
    public String bobToken;
    public Peer peer;
    public QBChatDialog dialog;

    public static Chat start(Application app) throws Exception {
        Chat chat = new Chat();
        // The SDK must be started before login, and login must come before the socket connect that
        // uses its token.
        Sdk.start(app);
        chat.me = Sdk.login("u1", "Alice", "13800000001");
        JSONObject bob = ImServer.createUser("u2", "Bob", "13800000002");
        // A local user with only the id and name set, which is all the dialog creation below is
        // given.
        chat.bob = new QBUser();
        chat.bob.setId("u2");
        chat.bob.setFullName("Bob");
        Result<Void> connected = new Result<>();
        WeMeetingAuthManager.getInstance().connectToSocket(BaseService.getBaseService().getPaaSToken(), chat.me, connected);
        connected.await();
        // The connect callback alone is not waited on as proof; the socket flag is polled too.
        Await.until(() -> QBChatService.getInstance().isSocketConnected());
        chat.bobToken = bob.getString("token");
        // The peer must be connected before the dialog is created.
        chat.peer = new Peer("u2", chat.bobToken, "bob-device");
        Result<QBChatDialog> created = new Result<>();
        WeMeetingDialogManager.getInstance().createDialogWithSelectedUsers(Collections.singletonList(chat.bob), created);
        chat.dialog = created.await().value;
        return chat;
    }

    /**
     * Closes the peer first, then the SDK's socket.
     */
    public void close() {
        peer.close();
        QBChatService.getInstance().disconnect();
    }
}
