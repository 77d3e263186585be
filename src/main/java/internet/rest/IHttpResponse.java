/*
 * Read-only view of an HTTP response: status, headers, content length and type, body stream and
 * the underlying connection.
 */
package internet.rest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public interface IHttpResponse {

    public int getStatusCode();

    public Map getResponseHeaders();

    public long getContentLength();

    public String getContentType();

    public InputStream getInputStream();

    public HttpURLConnection getConnection();
}
