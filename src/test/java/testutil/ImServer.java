package testutil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The stand-in IM server (stubs/im-server), started once per test JVM on a free port.
 */
public final class ImServer {

    /**
     * Set once, the first time url() is called, and reused for the rest of the JVM.
     */
    private static String baseUrl;

    /**
     * Synchronized so that concurrent first callers start only one server.
     */
    public static synchronized String url() {
        if (baseUrl == null) {
            baseUrl = startNode("stubs/im-server/server.js", "IM server listening on ", new HashMap<>());
        }
        return baseUrl;
    }

    /**
     * Starts a stand-in (a Node.js script that prints its banner and port first) on a free port, stopped
     * with the test JVM; its base address, http://127.0.0.1:port.
     */
    static String startNode(String script, String banner, Map<String, String> env) {
        try {
            ProcessBuilder builder = new ProcessBuilder("node", script).redirectErrorStream(true);
            // Port 0 lets the script take a free port, which it prints after the banner; env
            // entries come after and can override it.
            builder.environment().put("PORT", "0");
            builder.environment().putAll(env);
            final Process process = builder.start();
            // The child process is destroyed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first line is read at this point; if it is missing or lacks the banner,
            // startup fails with that line in the message.
            String line = out.readLine();
            if (line == null || !line.startsWith(banner)) {
                throw new IllegalStateException(script + " did not start: " + line);
            }
            // Keeps reading the rest of the output so a full pipe cannot stall the server.
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // keep the pipe empty
                    }
                } catch (Exception ignored) {
                    // server stopped
                }
            });
            // Daemon, so this reader never keeps the JVM alive.
            drain.setDaemon(true);
            drain.start();
            return "http://127.0.0.1:" + line.substring(banner.length()).trim();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject admin(String path, JSONObject body) {
        try {
            return new JSONObject(fetch(url() + "/admin/" + path, body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET (body null) or POST of the body as JSON; the reply's body. */
    static String fetch(String address, Object body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // With no body the connection stays a GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body.toString().getBytes("UTF-8"));
                }
            }
            // The \A delimiter reads the whole body as one token, and an empty body gives "". An
            // HTTP error status makes getInputStream throw, and that is wrapped as
            // IllegalStateException below.
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        // An empty JSON object is sent so that the reset goes out as a POST.
        admin("reset", new JSONObject());
    }

    /**
     * Creates a user; returns {"user":{...},"token":"..."}.
     */
    public static JSONObject createUser(String id, String fullName, String phone) {
        try {
            return admin("users", new JSONObject().put("_id", id).put("full_name", fullName).put("phone", phone));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject state() {
        // A null body makes this a GET.
        return admin("state", null);
    }

    /**
     * A REST call as the user of the token, with form parameters given as key, value pairs; returns
     * the reply's body.
     */
    public static String call(String token, String method, String path, String... form) {
        try {
            StringBuilder query = new StringBuilder();
            // form holds key and value pairs. An odd count fails on form[i + 1]. Example:
            // "a","1","b","2 3" gives a=1&b=2+3.
            for (int i = 0; i < form.length; i += 2) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(form[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            // GET and DELETE carry the form in the query string, even an empty one, which leaves a
            // bare "?"; other methods send it as a urlencoded body.
            boolean inUrl = method.equals("GET") || method.equals("DELETE");
            HttpURLConnection connection = (HttpURLConnection) new URL(url() + path + (inUrl ? "?" + query : "")).openConnection();
            connection.setRequestMethod(method);
            // The token goes in a sessionToken header, not in the form.
            connection.setRequestProperty("sessionToken", token);
            if (!inUrl) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(query.toString().getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
