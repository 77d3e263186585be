/*
 * Tests ChatRequests' multipart uploads against MockWebServer. setUp writes a 200 KiB file of
 * zeros into the cache directory and points the API domain at the server. The first test checks,
 * for a single upload, the progress callbacks, the parsed URL, the messageId put in the result
 * bundle and each multipart field sent. The second test checks that cancelling an upload through
 * its QBRequestCanceler stops the result callback.
 */
package com.jalbenia.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalbenia.im.chat.model.PostFileEntity;
import com.jalbenia.im.core.QBSettings;

import internet.QBRequestCanceler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.Await;
import testutil.Result;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRequestsTest {

    private final MockWebServer server = new MockWebServer();
    private File file;

    @Before
    public void setUp() throws Exception {
        server.start();
        QBSettings.getInstance().setServerApiDomain(server.url("").toString());
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.bin");
        FileOutputStream out = new FileOutputStream(file);
        // 200 * 1024 = 204800 bytes, which is enough for more than two progress reports, and it is
        // also the lower bound for the request body size checked later.
        out.write(new byte[200 * 1024]);
        out.close();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadReportsProgressAndParsesTheUrl() throws Exception {
        // The "data" field of this reply is what getData returns in the first assertion.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"http://files/upload.bin\"}"));
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final List<String> tags = new CopyOnWriteArrayList<>();

        Result<PostFileEntity> result = new Result<>();
        // The progress callback gets a percent and a tag, and the tag is expected to be the
        // message id "msg-1".
        ChatRequests.uploadMessageFile("msg-1", file, "hash-1", "thumb-1", result, (percent, tag) -> {
            percents.add(percent);
            tags.add(tag);
        });
        result.await();

        assertEquals("http://files/upload.bin", result.value.getData());
        // The message id is handed back in the result's bundle and also as the tag of the progress
        // callbacks.
        assertEquals("msg-1", result.bundle.getString("messageId"));
        assertTrue(percents.size() > 2);
        // The last progress report must be exactly 100, whatever the steps were before it.
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertEquals("msg-1", tags.get(0));
        RecordedRequest request = server.takeRequest();
        assertEquals("/resource/upload", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // In a multipart part, the header line ends with a blank line (CRLF CRLF) and then the
        // value follows, so each check matches both the field name and its value.
        assertTrue(body.contains("name=\"hashCode\"\r\n\r\nhash-1"));
        assertTrue(body.contains("name=\"thumb\"\r\n\r\nthumb-1"));
        assertTrue(body.contains("name=\"uploadFile\"; filename=\"upload.bin\""));
        // The body holds the 204800 file bytes plus the boundaries and the other fields, so it
        // must be strictly larger.
        assertTrue(request.getBodySize() > 200 * 1024);
    }

    @Test
    public void cancelStopsTheCallback() throws Exception {
        // The reply headers are held back for one second, so the call is still in flight when it
        // is cancelled.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"x\"}").setHeadersDelay(1, TimeUnit.SECONDS));

        Result<PostFileEntity> result = new Result<>();
        QBRequestCanceler canceler = ChatRequests.uploadFile(file, "hash-2", result);
        // Waits up to five seconds for the request to reach the server, so the cancel comes after
        // sending but before the reply.
        server.takeRequest(5, TimeUnit.SECONDS);
        canceler.cancel();
        // Idles for two seconds, longer than the one-second delay, so a reply would have arrived
        // by now if the callback had not been stopped.
        Await.idleFor(2000);

        // done stays false only if neither the success nor the error callback ran.
        assertFalse(result.done);
    }
}
