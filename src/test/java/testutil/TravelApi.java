package testutil;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The travel API stand-in (stubs/travel-api), started once per test JVM on a free port and pointed at
 * the IM stand-in (ImServer) for its tokens; its admin paths set up what the back office would.
 */
public final class TravelApi {

    private static String baseUrl;

    /** The API's base address, ending in '/', as the app's travelApiUrl setting takes it. */
    public static synchronized String url() {
        if (baseUrl == null) {
            baseUrl = ImServer.startNode("stubs/travel-api/server.js", "Travel API listening on ",
                    Collections.singletonMap("IM_URL", ImServer.url())) + "/";
        }
        return baseUrl;
    }

    /** GET (body null) or POST of JSON to a path of the API, e.g. "admin/state"; the reply's body. */
    public static String request(String path, Object body) {
        return ImServer.fetch(url() + path, body);
    }

    /** Back to the data file's content, with nothing the app wrote. */
    public static void reset() {
        request("admin/reset", new JSONObject());
    }

    public static JSONObject state() {
        try {
            return new JSONObject(request("admin/state", null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds items to a list of the data (banners, articles, strategies, informations, volunteerServices, ...). */
    public static void add(String list, JSONArray items) {
        request("admin/data/" + list, items);
    }

    /** Changes fields of an entry of the data, e.g. "appVersion". */
    public static void set(String entry, JSONObject fields) {
        request("admin/data/" + entry, fields);
    }

    /** The back office approves the application of this account user. */
    public static void approve(String accountUserId) {
        request("admin/volunteers/approve", "{\"accountUserId\":" + JSONObject.quote(accountUserId) + "}");
    }
}
