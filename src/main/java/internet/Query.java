/*
 * Runs one REST call for a subclass and turns the reply into a result. Subclasses fill in the
 * hooks (URL, method, which is GET unless overridden, parameters, multipart body and progress) and
 * set parser. perform() builds the request through these hooks, adds the session token when there
 * is one, sends the request and returns the parsed body or throws QBResponseException.
 * performAsync runs perform() on a shared thread pool and posts the outcome, with the bundle, to
 * the main thread. The canceled flag set by cancel() is checked before sending, before posting and
 * again on the main thread, so a canceled query never reaches its callback.
 */
package internet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalbenia.im.core.BaseService;
import com.jalbenia.im.core.QBSettings;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;
import internet.parser.QBJsonParser;
import internet.parser.QBXmlParser;
import internet.rest.RestRequest;
import internet.rest.RestResponse;
import internet.server.Performer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One REST call: subclasses give the URL, method, parameters and parser; this class sends it (with
 * the session token), parses the reply and hands the result or the error to the callback on the
 * main thread, with the query's bundle.
 */
public abstract class Query implements Performer {

    /**
     * A cached pool gives each waiting query a thread and reuses idle ones; all queries share it.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * perform() uses it as a QBXmlParser when it is one and otherwise as a QBJsonParser. Any other
     * value, null included, fails inside the try and comes out as a QBResponseException.
     */
    protected Object parser;
    protected Object originalObject;
    /**
     * The same bundle is passed to the parser and to whichever callback runs.
     */
    private Bundle bundle = new Bundle();
    private volatile boolean canceled;
    /**
     * Stored in perform() just before sending, so a cancel() from another thread can abort a
     * request already in flight; volatile so that thread sees it.
     */
    private volatile RestRequest request;

    protected String getUrl() {
        return buildQueryUrl();
    }

    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    protected void setParams(RestRequest request) {
    }

    protected void setMultipartEntity(RestRequest request) {
    }

    protected void setProgressCallBack(RestRequest request) {
    }

    public Object getParser() {
        return parser;
    }

    public Object getOriginalObject() {
        return originalObject;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The server API domain followed by the parts, joined with '/'.
     */
    protected String buildQueryUrl(String... parts) {
        return joinUrl(QBSettings.getInstance().getServerApiDomain(), parts);
    }

    /**
     * The same on the demo API domain.
     */
    protected String buildDemoQueryUrl(String... parts) {
        return joinUrl(QBSettings.getInstance().getDemoApiDomain(), parts);
    }

    /**
     * A '/' is added only where the text so far does not end in one. A domain ending in '/' with
     * parts a and b gives the domain followed by a/b, and without that trailing '/' one is
     * inserted. A null domain starts from empty, so the URL then begins with '/'.
     */
    private static String joinUrl(String domain, String... parts) {
        StringBuilder url = new StringBuilder(domain == null ? "" : domain);
        for (String part : parts) {
            if (url.length() == 0 || url.charAt(url.length() - 1) != '/') {
                url.append('/');
            }
            url.append(part);
        }
        return url.toString();
    }

    /**
     * Puts the value as a string; a null value is left out.
     */
    protected void putValue(Map params, String key, Object value) {
        // Numbers and booleans become text; a null is skipped, so the text "null" is never sent.
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    @Override
    public void performAsync(final QBEntityCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                QBResponseException error = null;
                try {
                    result = perform();
                } catch (QBResponseException e) {
                    error = e;
                }
                deliver(callback, result, error);
            }
        });
    }

    @Override
    public void performFileAsync(QBEntityCallback callback) {
        // File queries take the same path; their body and progress come from setMultipartEntity
        // and setProgressCallBack.
        performAsync(callback);
    }

    private void deliver(final QBEntityCallback callback, final Object result, final QBResponseException error) {
        // Checked on the worker thread here and again in the posted runnable, because cancel() may
        // come in between.
        if (callback == null || canceled) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                if (error != null) {
                    callback.onError(error, bundle);
                } else {
                    callback.onSuccess(result, bundle);
                }
            }
        });
    }

    @Override
    public Object perform() throws QBResponseException {
        RestRequest restRequest = new RestRequest(getUrl());
        // The URL is taken first, then the method, params, multipart body and progress hooks run
        // in that order on the same request.
        setMethod(restRequest);
        setParams(restRequest);
        setMultipartEntity(restRequest);
        setProgressCallBack(restRequest);
        try {
            String token = BaseService.getBaseService().getPaaSToken();
            if (token != null) {
                restRequest.getHeaders().put("sessionToken", token);
            }
        } catch (Exception noSession) {
            // no session yet: the request goes without a token
        }
        request = restRequest;
        // Checked after the request is stored: a cancel() before the store is caught here, and a
        // later cancel() reaches the stored request.
        if (canceled) {
            throw new QBResponseException("Canceled");
        }
        RestResponse response;
        try {
            response = restRequest.execute();
        } catch (IOException e) {
            // The exception's message, or its toString when the message is null, becomes the error
            // text.
            throw new QBResponseException(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // Any status of 400 or above is an error; lower statuses, 3xx included, go to the parser.
        if (response.getStatusCode() >= 400) {
            throw errorOf(response);
        }
        try {
            if (parser instanceof QBXmlParser) {
                return ((QBXmlParser) parser).parse(response, bundle);
            }
            return ((QBJsonParser) parser).parse(response, bundle);
        } catch (RuntimeException e) {
            throw new QBResponseException(String.valueOf(e.getMessage()));
        }
    }

    /**
     * An error reply: its JSON "code" (or "errorCode") and "message"/"errors", else the HTTP status
     * and the raw body.
     */
    private static QBResponseException errorOf(RestResponse response) {
        int code = response.getStatusCode();
        List<String> messages = new ArrayList<>();
        String body = response.getRawBody();
        try {
            JSONObject json = new JSONObject(body);
            // "code" wins over "errorCode", and either replaces the HTTP status. For example,
            // {"errorCode":12,"message":"x"} gives code 12 and message "x". A body that is not
            // JSON keeps the HTTP status as the code.
            code = json.optInt("code", json.optInt("errorCode", code));
            if (json.has("message")) {
                messages.add(json.optString("message"));
            }
            if (json.optJSONArray("errors") != null) {
                for (int i = 0; i < json.optJSONArray("errors").length(); i++) {
                    messages.add(json.optJSONArray("errors").optString(i));
                }
            }
        } catch (Exception notJson) {
            // the raw body is the message
        }
        if (messages.isEmpty()) {
            // An empty body with status 500 gives "HTTP 500"; any other body without messages
            // becomes the message as it stands.
            messages.add(body.isEmpty() ? "HTTP " + response.getStatusCode() : body);
        }
        return new QBResponseException(code, messages);
    }

    @Override
    public Object convertTo(PerformProcessor processor) {
        return processor.process(this);
    }

    @Override
    public void cancel() {
        // The flag is set before the stored request is read, so a perform() that has not stored
        // its request yet sees the flag at its own check.
        canceled = true;
        RestRequest current = request;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
