/*
 * Tests QBAuth's HTTP calls against a local MockWebServer. Each test queues one canned reply,
 * calls the API with a testutil Result callback and waits on it, then checks both the parsed
 * outcome and the request the server recorded. setUp must run before any call: it starts the
 * server, points the settings' API domain at it and gives the base service a session token. Each
 * test gets a fresh server, which is shut down afterwards.
 */
package com.jalbenia.im.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalbenia.im.auth.model.HasImsEntity;
import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.QBSettings;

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

import testutil.Result;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QBAuthTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The application id "app-1" given here is the one expected later in the
        // registerDeviceToken form body.
        QBSettings.getInstance().init(RuntimeEnvironment.getApplication(), "app-1", "key", "secret");
        // Routes all API requests to the mock server's root URL, so request paths such as
        // /auth/verifyIms can be asserted exactly.
        QBSettings.getInstance().setServerApiDomain(server.url("/").toString());
        BaseService.createBaseService();
        // This token must come back as the sessionToken header of the request, as checked at the
        // end of the first test.
        BaseService.getBaseService().setPaaSToken("token-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startSessionParsesTheImsPrivilege() throws Exception {
        // The fields privilege and codeStatus in this body are the ones read back through
        // isPrivilege and getCodeStatus below.
        server.enqueue(new MockResponse().setBody("{\"codeStatus\":200,\"message\":\"ok\",\"privilege\":true}"));

        Result<HasImsEntity> result = new Result<>();
        QBAuth.startSession(result);
        result.await();

        assertNull(result.error);
        assertTrue(result.value.isPrivilege());
        assertEquals(200, result.value.getCodeStatus());
        // The result has already arrived, so the request is already recorded and takeRequest
        // returns at once.
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/auth/verifyIms", request.getPath());
        assertEquals("token-1", request.getHeader("sessionToken"));
    }

    @Test
    public void loginWithCredentialsPostsTheDeviceToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));

        Result<Object> result = new Result<>();
        QBAuth.loginWithCredentials("device-9", "user-7", result);
        result.await();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/auth/registerDeviceToken", request.getPath());
        String body = request.getBody().readUtf8();
        // The body is checked only for its parts, so the order of the form fields does not matter;
        // on failure the message shows the whole body.
        assertTrue(body, body.contains("applicationId=app-1"));
        assertTrue(body, body.contains("userId=user-7"));
        assertTrue(body, body.contains("deviceToken=device-9"));
    }

    @Test
    public void anErrorReplyCarriesTheServersCode() {
        // The HTTP status is 401, but the error code checked below is 10004, read from the body's
        // "code" field together with its message.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":10004,\"message\":\"session expired\"}"));

        Result<HasImsEntity> result = new Result<>();
        QBAuth.startSession(result);
        result.await();

        assertNull(result.value);
        assertEquals(10004, result.error.getErrorCode());
        assertEquals("session expired", result.error.getMessage());
    }
}
