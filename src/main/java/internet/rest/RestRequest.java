/*
 * Collects a request's method, parameters, headers and upload or download settings, then picks the
 * matching HTTPTask and runs it. GET and DELETE encode the parameters into the URL, while POST and
 * PUT pass the map on for the body. A progress listener is attached only for downloads and
 * multipart uploads. cancel may come from another thread: it marks the request and stops the task
 * if one exists.
 */
package internet.rest;

import internet.RestMethod;
import internet.callback.QBProgressCallback;
import internet.request.MultipartEntity;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a query fills in before it is sent: method, parameters, headers, multipart body and
 * progress reporting. GET and DELETE carry the parameters in the URL, PUT and POST in the body.
 */
public class RestRequest {

    private final String url;
    /**
     * GET unless setMethod is called; the default branch below also covers it.
     */
    private RestMethod method = RestMethod.GET;
    /**
     * Insertion-ordered, so parameters appear in the URL or body in the order they were put.
     */
    private final Map parameters = new LinkedHashMap();
    private final Map<String, String> headers = new HashMap<>();
    private QBProgressCallback progressCallback;
    private boolean isDownloadFileRequest;
    private String fileMessageId;
    private MultipartEntity multiPartRest;
    private volatile HTTPTask task;
    private volatile boolean canceled;

    public RestRequest(String url) {
        this.url = url;
    }

    public void setMethod(RestMethod method) {
        this.method = method;
    }

    public RestMethod getMethod() {
        return method;
    }

    public Map getParameters() {
        return parameters;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setProgressCallback(QBProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setIsDownloadFileRequest(boolean isDownloadFileRequest) {
        this.isDownloadFileRequest = isDownloadFileRequest;
    }

    public void setFileMessageId(String fileMessageId) {
        this.fileMessageId = fileMessageId;
    }

    public void setMultiPartRest(MultipartEntity multiPartRest) {
        this.multiPartRest = multiPartRest;
    }

    public RestResponse execute() throws IOException {
        HTTPTask httpTask;
        switch (method) {
            case POST:
                httpTask = new HTTPPostTask(new URL(url), parameters, fileMessageId, multiPartRest);
                break;
            case PUT:
                httpTask = new HTTPPutTask(new URL(url), parameters);
                break;
            case DELETE:
                httpTask = new HTTPDeleteTask(new URL(urlWithParameters()), parameters);
                break;
            default:
                httpTask = new HTTPGetTask(new URL(urlWithParameters()), parameters, fileMessageId);
                break;
        }
        httpTask.setHeaders(headers);
        // Other requests get no progress listener, so HTTPTask reads them plainly.
        if (isDownloadFileRequest || multiPartRest != null) {
            httpTask.setProgressListener(progressCallback);
        }
        // The task is stored before the cancel check, so a cancel that ran earlier is seen here
        // and one that runs later finds the task to stop.
        task = httpTask;
        if (canceled) {
            throw new IOException("Canceled");
        }
        return httpTask.execute();
    }

    public void cancel() {
        canceled = true;
        HTTPTask current = task;
        if (current != null) {
            current.cancel();
        }
    }

    private String urlWithParameters() throws IOException {
        String query = HTTPTask.encodeForm(parameters);
        if (query.isEmpty()) {
            return url;
        }
        // Joins with '&' when the URL already has a query; for example, a URL ending in "?a=1"
        // plus b=2 ends in "?a=1&b=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
