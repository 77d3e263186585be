/*
 * Sends a POST. Without a multipart entity it uses the form body of HTTPTask. With one, it writes
 * multipart/form-data: a text part for each non-null field (the entity's own parts, or the query
 * parameters when it has none), then the file part if there is a file, then the closing boundary.
 * The total length is worked out beforehand so the body streams at fixed length, and upload
 * progress is measured against that same total.
 */
package internet.rest;

import internet.RestMethod;
import internet.request.MultipartEntity;
import internet.request.ProgressHttpEntityWrapper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * POST with the parameters as a form, or, with a multipart entity, as multipart/form-data fields
 * beside the file part. Upload progress goes to the progress listener, tagged with the request tag.
 */
public class HTTPPostTask extends HTTPTask {

    private final String requestTag;
    private final MultipartEntity multipartEntity;

    public HTTPPostTask(URL url, Map params, String tag, MultipartEntity multipartEntity) {
        super(url, params);
        this.requestTag = tag;
        this.multipartEntity = multipartEntity;
    }

    @Override
    protected void setupMethod() {
        try {
            connection.setRequestMethod(RestMethod.POST.toString());
        } catch (java.net.ProtocolException e) {
            throw new IllegalStateException(e);
        }
        // Enabling output is what makes HTTPTask.execute call writeBody.
        connection.setDoOutput(true);
    }

    @Override
    protected void writeBody() throws IOException {
        if (multipartEntity == null) {
            super.writeBody();
            return;
        }
        // A random boundary, so it is unlikely to appear inside field values or file bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // Text parts and the file part header are buffered first, so their byte length is known
        // before anything is sent.
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        Map fields = multipartEntity.getPart() != null ? multipartEntity.getPart() : params;
        for (Object key : fields.keySet()) {
            Object value = fields.get(key);
            if (value == null) {
                continue;
            }
            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                    + value + "\r\n").getBytes("UTF-8"));
        }
        byte[] tail;
        long fileLength = 0;
        if (multipartEntity.getUploadFile() != null) {
            fileLength = multipartEntity.getUploadFile().length();
            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + multipartEntity.getFieldName()
                    + "\"; filename=\"" + multipartEntity.getUploadFile().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The file bytes need a CRLF before the closing boundary; the text parts already end
            // with one.
            tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        } else {
            tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        }
        // The length must be exact, because fixed-length streaming fails if more or fewer bytes
        // are written; for example, a 300-byte head, a 1000-byte file and a 40-byte tail give
        // 1340.
        long total = head.size() + fileLength + tail.length;
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);
        // Progress counts the whole body, part headers included, not just the file.
        progressParams = (int) total;
        OutputStream out = progressListener != null
                ? new ProgressHttpEntityWrapper(connection, progressListener, progressParams, requestTag).getOutputStream()
                : connection.getOutputStream();
        try {
            out.write(head.toByteArray());
            if (multipartEntity.getUploadFile() != null) {
                InputStream in = new FileInputStream(multipartEntity.getUploadFile());
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
            }
            out.write(tail);
        } finally {
            out.close();
        }
    }
}
