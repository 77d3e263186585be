/*
 * Tests media messages end to end against the test IM server. Files of seeded random bytes are
 * written to the cache and sent through IMManager's matching build and send calls. The message the
 * peer receives is then checked by downloading its URL and comparing the bytes with the original
 * file. Other tests cover chunked large-file uploads with progress and stopping, a two-part
 * registered upload, resending a failed message, revoking, and avatar uploads. SendListener and
 * the Upload callback record events as strings that the tests wait on.
 */
package com.jalbenia.im.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.jalbenia.im.chat.callbacks.QBFileEntityCallback;
import com.jalbenia.im.chat.model.PartPostFileEntity;
import com.jalbenia.im.chat.model.PostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.chat.utils.UploadTasksHodler;

import internet.exception.QBResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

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
import testutil.SendListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaTest {

    private Chat chat;
    private String dialogId;
    private final IMManager im = IMManager.getInstance();

    @Before
    public void setUp() throws Exception {
        chat = Chat.start(RuntimeEnvironment.getApplication());
        dialogId = chat.dialog.getDialogId();
    }

    @After
    public void tearDown() {
        chat.close();
    }

    @Test
    public void imageVoiceAndShortVideoAreUploadedThenSentWithTheirUrl() throws Exception {
        File image = file("photo.png", 3000);
        SendListener listener = new SendListener();
        // The same file and dialog go both to the build call and to the send call.
        im.sendImageMessage(im.buildImageMessage(image, dialogId), image, dialogId, listener);
        listener.await("success");
        assertServes(image, chat.peer.next("image"));

        File voice = file("voice.amr", 2000);
        listener = new SendListener();
        // The voice length passed here, 7, must come back as extra.seconds in the message the peer
        // receives.
        im.sendVoiceMessage(im.buildVoiceMessage(voice, 7, dialogId), voice, dialogId, listener);
        listener.await("success");
        JSONObject sentVoice = chat.peer.next("voice");
        assertServes(voice, sentVoice);
        assertEquals(7, sentVoice.getJSONObject("msgData").getJSONObject("extra").getInt("seconds"));

        File video = file("clip.mp4", 4000);
        listener = new SendListener();
        // 12500 is passed as the clip length and extra.seconds is expected to be 12.
        im.sendShortVideoMessage(im.buildShortVideoMessage(video, dialogId, 12500, null), video, dialogId, listener);
        listener.await("success");
        JSONObject sentVideo = chat.peer.next("VideoMsg");
        assertServes(video, sentVideo);
        assertEquals(12, sentVideo.getJSONObject("msgData").getJSONObject("extra").getInt("seconds"));
    }

    @Test
    public void aLargeFileGoesUpInChunksWithProgressThenIsSent() throws Exception {
        // 5 * 1024 * 1024 = 5242880 bytes; the assertions below expect this file to go through the
        // large-file (chunked) path.
        File big = file("big.bin", 5 * 1024 * 1024);
        Upload upload = new Upload();
        SendListener listener = new SendListener();

        im.sendNewFileMessage(fileMessage(big, "file-1"), dialogId, big.getPath(), upload, listener);

        listener.await("success");
        JSONObject sent = chat.peer.next("file");
        assertServes(big, sent);
        assertEquals("big.bin", sent.getJSONObject("msgData").getJSONObject("extra").getString("name"));
        assertTrue(upload.percents.contains(100));
        // At least one report strictly between 0 and 100 shows that progress was reported as the
        // chunks went up.
        assertTrue(upload.percents.stream().anyMatch(p -> p > 0 && p < 100));
        assertTrue(upload.events.contains("largeUploadSuccess"));
    }

    @Test
    public void aFileRegisteredInTwoPartsIsTakenWhole() throws Exception {
        File whole = file("two.bin", 3000);
        // The 3000 bytes are split into part1 (bytes 0 to 999, 1000 bytes) and part2 (bytes 1000
        // to 2999, 2000 bytes).
        byte[] bytes = Files.readAllBytes(whole.toPath());
        File first = new File(whole.getParent(), "part1");
        File second = new File(whole.getParent(), "part2");
        Files.write(first.toPath(), Arrays.copyOfRange(bytes, 0, 1000));
        Files.write(second.toPath(), Arrays.copyOfRange(bytes, 1000, 3000));
        Result<PartPostFileEntity> registered = new Result<>();
        // Registers file-3 as two parts with 3000 bytes in all; the registration has to succeed
        // before any part is posted.
        im.partPostFileRegist("file-3", "two.bin", 2, dialogId, 3000, "md5-3", registered);
        assertNull(registered.await().error);

        Result<PartPostFileEntity> one = new Result<>();
        // Parts are posted by index, starting at 0.
        im.partPostFile(first, "file-3", "two.bin", 0, one);
        assertNull(one.await().error);
        Result<PartPostFileEntity> two = new Result<>();
        im.partPostFile(second, "file-3", "two.bin", 1, two);
        // The reply to the last part gives the resource URL, which must serve all 3000 bytes in
        // their original order.
        assertServes(whole, two.await().value.getData().getResourceUrl());
    }

    @Test
    public void aStoppedUploadIsNotSentAndTheNextMessageKeepsItsOwnId() throws Exception {
        File big = file("stop.bin", 5 * 1024 * 1024);
        // Stops the upload at its first progress report by marking the message id as stopped.
        Upload upload = new Upload() {
            @Override
            public void onFileUploadProgress(int percent, String messageId) {
                super.onFileUploadProgress(percent, messageId);
                UploadTasksHodler.getInstance().setStopUpload(messageId);
            }
        };
        SendListener listener = new SendListener();

        im.sendNewFileMessage(fileMessage(big, "file-2"), dialogId, big.getPath(), upload, listener);

        // Waits for the first progress report, then idles for two seconds, giving a send time to
        // happen if it were going to.
        Await.until(() -> !upload.percents.isEmpty());
        Await.idleFor(2000);
        // The listener must have heard only "sending", with no success and no failure.
        assertEquals(Arrays.asList("sending"), listener.events);
        assertFalse(ImServer.state().getJSONArray("messages").toString().contains("stop.bin"));

        QBChatMessage text = im.buildTextMessage(dialogId, "after the stop");
        // Sets its own id so the test can check that the success report carries "text-1", not the
        // id of the stopped file.
        text.setId("text-1");
        SendListener next = new SendListener();
        im.sendTextMessage(text, next);
        assertEquals("text-1", next.await("success").localId);
    }

    @Test
    public void aFailedMessageIsSentAgain() throws Exception {
        String bobToken = ImServer.admin("tokens", new JSONObject().put("userId", "u2")).getString("token");
        // Bob creates a group whose only occupant is u2, so Alice's first send to it is expected
        // to fail.
        String group = new JSONObject(ImServer.call(bobToken, "POST", "/chat/Dialog", "type", "2", "name", "g", "occupants_ids", "u2")).getString("_id");
        QBChatMessage message = im.buildTextMessage(group, "again");
        SendListener first = new SendListener();
        im.sendTextMessage(message, first);
        first.await("failure");
        // Adds u1 to the group, so the same message can now go through.
        ImServer.call(bobToken, "PUT", "/chat/Dialog/" + group, "push_all[occupants_ids]", "u1");

        SendListener again = new SendListener();
        // Resends the same message object; its send state is read from that object afterwards.
        im.reSendmessage(message, null, again);

        again.await("success");
        assertEquals("again", chat.peer.next("message").getJSONObject("msgData").getString("message"));
        assertEquals(QBMessageState.SUCCESS, message.getSendState());
    }

    @Test
    public void aRevokedMessageReachesThePeerAndLeavesTheHistory() throws Exception {
        QBChatMessage message = im.buildTextMessage(dialogId, "oops");
        im.sendTextMessage(message, new SendListener());
        // Takes the id the server gave the message from what the peer received, since revoking
        // uses that id.
        String id = chat.peer.next("message").getJSONObject("msgData").getString("_id");
        Result<Object> revoked = new Result<>();

        im.revokeMessage(id, revoked);

        assertNull(revoked.await().error);
        assertEquals(id, chat.peer.next("revoke").getJSONObject("msgData").getString("_id"));
        // Once revoked, the id no longer appears anywhere in the server's messages.
        assertFalse(ImServer.state().getJSONArray("messages").toString().contains(id));
    }

    @Test
    public void anAvatarUploadGivesItsUrlEvenUnderAReusedName() throws Exception {
        // Both avatars are named avatar.png but have different sizes, so the helper writes them to
        // different directories with different bytes.
        File first = file("avatar.png", 1500);
        Result<PostFileEntity> one = new Result<>();
        im.postAvatar(first, first.getName(), one);
        assertServes(first, one.await().value.getData());

        File second = file("avatar.png", 1600);
        Result<PostFileEntity> two = new Result<>();
        im.postAvatar(second, second.getName(), two);
        // The second URL must serve the second file's bytes, not the first upload's, even though
        // the name is the same.
        assertServes(second, two.await().value.getData());
    }

    private QBChatMessage fileMessage(File file, String localId) {
        // Builds a file message for u1 and u2 with the file's name, length and path, and sets a
        // fixed local id so the id can be followed through the test.
        QBChatMessage message = im.buildNewFileMessage(dialogId, Arrays.asList("u1", "u2"), file.getName(), file.length(), "bin", file.getPath());
        message.setId(localId);
        return message;
    }

    /**
     * Uses one directory per size so files with the same name do not clash. Random is seeded with
     * the size, so two files of the same size get the same bytes.
     */
    private static File file(String name, int size) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + size);
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static void assertServes(File file, JSONObject entry) throws Exception {
        assertServes(file, entry.getJSONObject("msgData").getString("message"));
    }

    private static void assertServes(File file, String url) throws Exception {
        // The URL must point under the test server's /files/ path before it is downloaded.
        assertTrue(url, url.startsWith(ImServer.url() + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole downloaded body and compares it byte for byte with the file on disk.
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** A file upload callback that keeps what it hears. */
    static class Upload implements QBFileEntityCallback<Object> {
        /**
         * Thread-safe lists, because the callbacks can run on upload threads while the test reads
         * them.
         */
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onSmallFileSuccess(Object result, Bundle params) { events.add("smallSuccess"); }
        public void onSmallFileError(QBResponseException e, Bundle params) { events.add("smallError"); }
        public void onLargeFileRegistSuccess(Object result, Bundle params) { events.add("registSuccess"); }
        public void onLargeFileRegistError(QBResponseException e, Bundle params) { events.add("registError"); }
        public void onLargeFileUploadSuccess(Object result, Bundle params) { events.add("largeUploadSuccess"); }
        public void onLargeFileUploadError(QBResponseException e, Bundle params) { events.add("largeUploadError"); }
        /**
         * Only progress reports go into percents; every other callback adds a named event.
         */
        public void onFileUploadProgress(int percent, String messageId) { percents.add(percent); }
        public void onError(QBResponseException e, Bundle params) { events.add("error"); }
    }
}
