/*
 * HTTP task that sets its connection to send a DELETE request; everything else comes from
 * HTTPTask.
 */
package internet.rest;

import internet.RestMethod;
import lombok.SneakyThrows;

import java.net.URL;
import java.util.Map;

class HTTPDeleteTask extends HTTPTask {

    public HTTPDeleteTask(URL url, Map params) {
        super(url, params);
    }

    @Override
    @SneakyThrows
    protected void setupMethod() {
        connection.setRequestMethod(RestMethod.DELETE.toString());
    }

}
