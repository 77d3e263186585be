/*
 * Tests IMManager's history, file disk and article calls against the test IM server. Chat.start
 * logs in Alice (u1) with a dialog and a connected peer, and tearDown closes it. Each test first
 * creates data on the server, through the peer or the ImServer admin and call helpers. It then
 * reads the data back through IMManager with Result callbacks and checks the server's side through
 * ImServer.state(), for example file counts per user or the recorded article actions.
 */
package com.jalbenia.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalbenia.im.chat.model.DownLoadFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.contacts.model.MessageRecords;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.users.model.QBUserFile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.Await;
import testutil.Chat;
import testutil.ImServer;
import testutil.Result;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryAndFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final IMManager im = IMManager.getInstance();
    private Chat chat;
    private String dialogId;

    @Before
    public void setUp() throws Exception {
        chat = Chat.start(app);
        dialogId = chat.dialog.getDialogId();
    }

    @After
    public void tearDown() {
        chat.close();
    }

    @Test
    public void historyIsPulledIntoTheLocalStoreAndPagedByMessage() throws Exception {
        // Gets a token for Bob (u2) through the admin endpoint, so the test can act as Bob
        // directly over HTTP.
        String bobToken = ImServer.admin("tokens", new JSONObject().put("userId", "u2")).getString("token");
        // Bob creates a group dialog of type 2 with u1 as occupant; the "_id" of the reply is the
        // new dialog's id.
        String group = new JSONObject(ImServer.call(bobToken, "POST", "/chat/Dialog", "type", "2", "name", "trip", "occupants_ids", "u1")).getString("_id");
        QBChatService.getInstance().syncDialogs(app, new ArrayList<>(Collections.singletonList(group)));
        // syncDialogs runs in the background, so the test waits until the dialog is in the local
        // database before messages are sent into it.
        Await.until(() -> QbDialogDbManager.getInstance(app).getDialogById(group) != null);
        chat.peer.send("message", group, new JSONObject().put("message", "one"));
        // The stored reply's msgData carries the server-given _id and date_sent of message "two",
        // which the lookups below use.
        JSONObject second = chat.peer.send("message", group, new JSONObject().put("message", "two")).getJSONObject("msgData");

        Result<Object> pulled = pullAfterThreeSeconds();

        assertNull(pulled.error);
        // Both messages sent by the peer must now be in the local store for the group.
        assertEquals(2, IMManager.getAllMessagesByDialog(app, group).size());
        assertEquals("two", IMManager.getMessageById(app, second.getString("_id")).getBody());
        // Asks for one message older than date_sent + 1; if "two" was sent at T, the bound T + 1
        // still takes it in, and being the newest it comes first.
        List<QBChatMessage> latest = IMManager.getOldMessageByDateSent(app, group, second.getLong("date_sent") + 1, 1);
        assertEquals("two", latest.get(0).getBody());

        // a later sync with nothing new to pull still reports back
        QBChatService.getInstance().syncDialogs(app, new ArrayList<>(Collections.singletonList(group)));
        // Even with nothing new to pull, the callback must still finish.
        assertTrue(pullAfterThreeSeconds().done);

        Result<MessageRecords> page = new Result<>();
        // Pages from the id of the second message; the first entry returned is the earlier message
        // "one".
        im.updateMessages(group, "1", second.getString("_id"), "0", page);
        assertEquals("one", page.await().value.getMessageList().get(0).getBody());
    }

    @Test
    public void theFileDiskListsFindsDownloadsForwardsAndDeletes() throws Exception {
        // A file message whose extra has a name, a size and a file_type, which the file disk lists
        // use.
        chat.peer.send("file", dialogId, new JSONObject().put("message", "http://files/report.pdf")
                .put("extra", new JSONObject().put("name", "report.pdf").put("size", 10).put("file_type", "pdf")));
        chat.peer.send("image", dialogId, new JSONObject().put("message", "http://files/pic.png").put("extra", new JSONObject().put("name", "pic.png")));

        Result<List<QBUserFile>> files = new Result<>();
        // With these arguments only the pdf is listed and the image is not, so the list has
        // exactly one entry.
        im.getFileByPage(4, dialogId, 1, 1, 10, files);
        assertEquals("report.pdf", files.await().value.get(0).getFileName());
        assertEquals(1, files.value.size());
        Result<List<QBUserFile>> found = new Result<>();
        // The keyword "pic" matches the image's file name.
        im.getFileByKeyWord("pic", 3, dialogId, 1, 1, 10, found);
        assertEquals("pic.png", found.await().value.get(0).getFileName());

        // The file token is what download, forward and delete all use to refer to the same file.
        String token = files.value.get(0).getFileToken();
        Result<DownLoadFileEntity> download = new Result<>();
        im.downloadFile(token, "http://files/report.pdf", download);
        // For download, the result's data is expected to be the file's URL.
        assertEquals("http://files/report.pdf", download.await().value.getData());
        Result<Object> forward = new Result<>();
        im.forwardFile(token, dialogId, forward);
        assertNull(forward.await().error);
        // After the forward, the server must hold two report.pdf records for u2.
        assertEquals(2, filesOf("u2", "report.pdf"));
        Result<List<QBUserFile>> delete = new Result<>();
        im.deleteFile(Collections.singletonList(token), delete);
        assertEquals(token, delete.await().value.get(0).getFileToken());
        // The delete removes u1's record, so none of u1's records is named report.pdf any more.
        assertEquals(0, filesOf("u1", "report.pdf"));
    }

    @Test
    public void articlesAreSentForwardedAndReadOnTheServer() throws Exception {
        Result<Object> sent = new Result<>();
        Result<Object> forwarded = new Result<>();
        Result<Object> read = new Result<>();

        // The three calls are issued without waiting, so the server may record them in any order;
        // this is why the actions are sorted before they are compared.
        im.sendArticle(dialogId, "http://page/1", sent);
        im.forwardArticle(dialogId, "http://page/1", forwarded);
        im.readArticle(dialogId, "http://page/1", read);

        sent.await();
        forwarded.await();
        read.await();
        JSONArray articles = ImServer.state().getJSONArray("articles");
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            assertEquals("http://page/1", article.getString("url"));
            assertEquals(dialogId, article.getString("dialogId"));
            actions.add(article.getString("action"));
        }
        Collections.sort(actions);
        // The sorted names of the three recorded actions: one each for sending, forwarding and
        // reading the same link.
        assertEquals("[clickArticleLinks, sendArticles, transmitArticles]", actions.toString());
    }

    /**
     * Starts a pull, then moves the main looper three seconds ahead so work posted with a delay
     * can run, and waits for the callback.
     */
    private Result<Object> pullAfterThreeSeconds() {
        Result<Object> pulled = new Result<>();
        im.updateMessages(pulled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return pulled.await();
    }

    /**
     * Counts the server's userFiles records that match both the user id and the file name; returns
     * 0 when none match.
     */
    private static int filesOf(String userId, String name) throws Exception {
        JSONArray all = ImServer.state().getJSONArray("userFiles");
        int count = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject file = all.getJSONObject(i);
            if (file.getString("userId").equals(userId) && file.getString("fileName").equals(name)) {
                count++;
            }
        }
        return count;
    }
}
