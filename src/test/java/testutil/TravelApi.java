package testutil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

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
            try {
                ProcessBuilder builder = new ProcessBuilder("node", "stubs/travel-api/server.js").redirectErrorStream(true);
                builder.environment().put("PORT", "0");
                builder.environment().put("IM_URL", ImServer.url());
                final Process process = builder.start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = out.readLine();
                if (line == null || !line.startsWith("Travel API listening on ")) {
                    throw new IllegalStateException("Travel API did not start: " + line);
                }
                baseUrl = "http://127.0.0.1:" + line.substring("Travel API listening on ".length()).trim() + "/";
                Thread drain = new Thread(() -> {
                    try {
                        while (out.readLine() != null) {
                            // keep the pipe empty
                        }
                    } catch (Exception ignored) {
                        // server stopped
                    }
                });
                drain.setDaemon(true);
                drain.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return baseUrl;
    }

    /** GET (body null) or POST of JSON to a path of the API, e.g. "admin/state"; the reply's body. */
    public static String request(String path, Object body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body.toString().getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
