/*
 * HTTP task that sets its connection for a PUT request and enables writing a request body to it.
 */
package internet.rest;

import internet.RestMethod;
import lombok.SneakyThrows;

import java.net.URL;
import java.util.Map;

public class HTTPPutTask extends HTTPTask {

    public HTTPPutTask(URL url, Map params) {
        super(url, params);
    }

    @Override
    @SneakyThrows
    protected void setupMethod(){
        connection.setRequestMethod(RestMethod.PUT.toString());
        connection.setDoOutput(true);
    }
}
