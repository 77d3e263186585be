/*
 * Holds the status code and the fully read body of a finished request. The body is decoded as
 * UTF-8 on every getRawBody call and replayed as a new stream on every getInputStream call.
 * Headers and content type are read from the kept connection.
 */
package internet.rest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A finished HTTP response whose body has been read whole.
 */
public class RestResponse implements IHttpResponse {

    private final HttpURLConnection connection;
    private final int statusCode;
    private final byte[] body;

    public RestResponse(HttpURLConnection connection, int statusCode, byte[] body) {
        this.connection = connection;
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getRawBody() {
        return new String(body, Charset.forName("UTF-8"));
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Map getResponseHeaders() {
        return connection.getHeaderFields();
    }

    @Override
    public long getContentLength() {
        // The number of bytes actually read, not the Content-Length header.
        return body.length;
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(body);
    }

    @Override
    public HttpURLConnection getConnection() {
        return connection;
    }
}
