package testutil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/** Call signaling between a raw peer (Peer) and the SDK through the IM stand-in, as the call tests send and read it. */
public final class Signals {

    public static JSONObject call(String sessionId, String callerId, String dialogId, String type, String... opponents) throws Exception {
        return new JSONObject().put("signalType", "call").put("sessionID", sessionId).put("callerID", callerId).put("dialogID", dialogId)
                .put("conferenceType", type).put("opponentsIDs", new JSONArray(Arrays.asList(opponents))).put("sdp", callerId + " offer m=audio");
    }

    /** The fields of a received signal under another signal type (and sdp, or none). */
    public static JSONObject reply(JSONObject signal, String type, String sdp) throws Exception {
        return new JSONObject(signal.toString()).put("signalType", type).put("sdp", sdp);
    }

    public static void signal(Peer from, String target, JSONObject data) throws Exception {
        from.socket.emit("easyrtcMsg", new JSONObject().put("msgType", "signaling").put("targetEasyrtcid", target).put("msgData", data));
    }

    /** The next signal of this type the peer got (its sender under "from"); the main looper runs meanwhile. */
    public static JSONObject next(Peer peer, String signalType) {
        JSONObject[] found = new JSONObject[1];
        Await.until(() -> {
            for (JSONObject entry : peer.received) {
                JSONObject data = entry.optJSONObject("msgData");
                if (data != null && signalType.equals(data.optString("signalType")) && peer.received.remove(entry)) {
                    found[0] = data.put("from", entry.optString("senderEasyrtcid"));
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
