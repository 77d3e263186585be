/*
 * HTTP task that issues a GET request and, when a progress listener is set, reads the response
 * through a wrapper that reports download progress under the request tag.
 */
package internet.rest;

import internet.RestMethod;
import internet.request.ProgressHttpEntityWrapper;
import lombok.SneakyThrows;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class HTTPGetTask extends HTTPTask {

    /**
     * Tag handed to the progress wrapper so progress reports can be told apart; it is unused when
     * no listener is set.
     */
    private String requestTag;

    public HTTPGetTask(URL url, Map params, String tag) {
        super(url, params);
        this.requestTag = tag;
    }

    @Override
    @SneakyThrows
    protected void setupMethod() {
        connection.setRequestMethod(RestMethod.GET.toString());
        connection.setDoInput(true);
    }

    @Override
    @SneakyThrows
    protected InputStream generateInputStreamForUploadDownloadRequest() {
        // With a progress listener set, read through the progress-reporting wrapper
        if (progressListener != null) {
            ProgressHttpEntityWrapper entity = new ProgressHttpEntityWrapper(connection, progressListener, progressParams, requestTag);
            return entity.getInputStream();
        }
        return connection.getInputStream();
    }

}
