package testutil;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A second party on the stand-in server: a plain socket.io client that signs in as a user, keeps
 * the entries it is sent (acking each batch) and sends messages as the SDK does.
 */
public class Peer {

    public final String userId;
    public final Socket socket;
    /**
     * Filled from the socket's thread and drained by next(), so a blocking queue is used.
     */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    /**
     * Records disconnects.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public Peer(String userId, String token, String deviceToken) throws Exception {
        this.userId = userId;
        IO.Options options = new IO.Options();
        // Values are joined without URL encoding.
        options.query = "deviceToken=" + deviceToken + "&sessionToken=" + token + "&userId=" + userId;
        // forceNew gives each peer its own connection even to the same server, so two peers don't
        // share one.
        options.forceNew = true;
        socket = IO.socket(ImServer.url(), options);
        final BlockingQueue<Object> auth = new LinkedBlockingQueue<>();
        final JSONObject authenticate = new JSONObject("{\"msgType\":\"authenticate\",\"msgData\":{}}");
        // Authenticates on every connect. The ack's first argument lands in auth, and the
        // constructor waits on it.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("easyrtcAuth", authenticate, (Ack) reply -> auth.add(reply[0])));
        socket.on(Socket.EVENT_DISCONNECT, args -> events.add("disconnect"));
        socket.on("easyrtcMsg", args -> {
            JSONObject batch = (JSONObject) args[0];
            // An ack is sent only when the last argument is an Ack callback, echoing the batch's
            // ackId.
            if (args.length > 1 && args[args.length - 1] instanceof Ack) {
                ((Ack) args[args.length - 1]).call("{\"ackId\":\"" + batch.optString("ackId") + "\"}");
            }
            JSONArray list = batch.optJSONArray("list");
            // A batch with no list adds nothing.
            for (int i = 0; list != null && i < list.length(); i++) {
                received.add(list.optJSONObject(i));
            }
        });
        socket.connect();
        // Fails the constructor if no authenticate reply comes within ten seconds.
        if (auth.poll(10, TimeUnit.SECONDS) == null) {
            throw new IllegalStateException("peer " + userId + " did not authenticate");
        }
    }

    /**
     * The next entry of this type, waiting up to ten seconds.
     */
    public JSONObject next(String msgType) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JSONObject entry = received.poll(100, TimeUnit.MILLISECONDS);
            // Entries of other types taken while waiting are dropped, not put back, so a later
            // next() for them will not see them.
            if (entry != null && msgType.equals(entry.optString("msgType"))) {
                return entry;
            }
        }
        throw new AssertionError("no " + msgType + " for " + userId);
    }

    public JSONObject send(String msgType, String dialogId, JSONObject msgData) throws Exception {
        final BlockingQueue<Object> ack = new LinkedBlockingQueue<>();
        socket.emit("easyrtcMsg", new JSONObject().put("msgType", msgType).put("msgData", msgData).put("targetRoom", dialogId),
                (Ack) reply -> ack.add(reply[0]));
        // Returns null if no ack comes within ten seconds.
        return (JSONObject) ack.poll(10, TimeUnit.SECONDS);
    }

    public void close() {
        socket.disconnect();
        socket.close();
    }
}
