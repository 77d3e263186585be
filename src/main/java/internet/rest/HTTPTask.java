/*
 * Runs one HTTP exchange over HttpURLConnection. execute opens the connection, applies timeouts
 * and headers, lets the subclass set the verb and writes a body only if the subclass enabled
 * output. It then reads the whole response into memory, taking it from the error stream for
 * statuses of 400 and up. The progress listener and the cancel flag are set by the owning
 * RestRequest, which also uses encodeForm to build query strings.
 */
package internet.rest;

import internet.callback.QBProgressCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One HTTP exchange. Subclasses set the method; when they enable output, the parameters go into
 * the body as a form, otherwise RestRequest has already put them into the URL.
 */
public abstract class HTTPTask {

    protected HttpURLConnection connection;
    protected QBProgressCallback progressListener;
    /**
     * The total length that progress is measured against.
     */
    protected int progressParams;
    protected final URL url;
    protected final Map params;
    private Map<String, String> headers;
    /**
     * Volatile because cancel and execute can run on different threads.
     */
    private volatile boolean canceled;

    public HTTPTask(URL url, Map params) {
        this.url = url;
        this.params = params;
    }

    protected abstract void setupMethod();

    protected InputStream generateInputStreamForUploadDownloadRequest() throws IOException {
        return connection.getInputStream();
    }

    void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    void setProgressListener(QBProgressCallback progressListener) {
        this.progressListener = progressListener;
    }

    public RestResponse execute() throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        // Allows 30 s to connect and 60 s per read; a timeout surfaces as an IOException from
        // execute.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        setupMethod();
        // Checked after setup and before any bytes are sent; a cancel after this point relies on
        // disconnect to break the I/O under way.
        if (canceled) {
            throw new IOException("Canceled");
        }
        if (connection.getDoOutput()) {
            writeBody();
        }
        int status = connection.getResponseCode();
        InputStream in;
        // getErrorStream can return null, and then the body stays empty.
        if (status >= 400) {
            in = connection.getErrorStream();
        } else if (progressListener != null) {
            // getContentLength is -1 when the server sends no length, so progress then has no
            // total.
            progressParams = connection.getContentLength();
            // Downloads report their progress here; the other methods read plainly.
            in = generateInputStreamForUploadDownloadRequest();
        } else {
            in = connection.getInputStream();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        }
        // The status and full body are returned together, and the connection is kept for headers
        // and content type.
        return new RestResponse(connection, status, body.toByteArray());
    }

    protected void writeBody() throws IOException {
        byte[] form = encodeForm(params).getBytes("UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setFixedLengthStreamingMode(form.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(form);
        } finally {
            out.close();
        }
    }

    /**
     * Disconnecting closes the connection, so a read or write under way in execute typically fails
     * with an IOException.
     */
    public void cancel() {
        canceled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * key=value pairs joined by '&', both URL-encoded. A value written as "v1&key=v2" for its own
     * key (see QueryMultiRequestRule) stands for several values of that key.
     */
    static String encodeForm(Map params) throws IOException {
        StringBuilder form = new StringBuilder();
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == null) {
                continue;
            }
            String key = String.valueOf(entry.getKey());
            // Splits on the literal "&key=" with limit -1, so empty pieces are kept. For example,
            // key ids with value "1&ids=2" gives ids=1&ids=2, while a null value was skipped
            // above.
            for (String value : String.valueOf(entry.getValue()).split(Pattern.quote("&" + key + "="), -1)) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // URLEncoder uses form encoding, so a space becomes '+'.
                form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return form.toString();
    }
}
