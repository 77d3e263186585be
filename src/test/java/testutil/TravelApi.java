package testutil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's own API for tests: one local server per test JVM (HttpManager keeps the address it was
 * first given) answering each path with the reply a test set, and keeping the requests it got.
 */
public final class TravelApi {

    private static MockWebServer server;
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static synchronized String url() {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath().substring(1).split("\\?")[0];
                    requests.add(path + " " + request.getBody().readUtf8());
                    String reply = replies.get(path);
                    return reply == null
                            ? new MockResponse().setResponseCode(404).setBody("{\"success\":false,\"code\":404,\"errMsg\":\"no reply for " + path + "\"}")
                            : new MockResponse().setBody(reply);
                }
            });
            try {
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server.url("/").toString();
    }

    /** Answers the path (without the leading '/') with this JSON body. */
    public static void reply(String path, String json) {
        replies.put(path, json);
    }

    public static void reset() {
        replies.clear();
        requests.clear();
    }

    /** The body of the last request to the path, or null. */
    public static String lastBody(String path) {
        String body = null;
        for (String request : requests) {
            if (request.startsWith(path + " ")) {
                body = request.substring(path.length() + 1);
            }
        }
        return body;
    }
}
