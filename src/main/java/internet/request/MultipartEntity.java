/*
 * Holds the parts of one multipart request: a parameter map plus a single file with its form field
 * name.
 */
package internet.request;

import java.io.File;
import java.util.Map;

/**
 * The entity for multipart request.
 */
public class MultipartEntity {

    private Map part;
    private File uploadFile;
    private String fieldName;

    /**
     * Keeps the given map itself; a second call replaces the first map rather than merging into
     * it.
     */
    public void addParam(Map part) {
        this.part = part;
    }

    public void addFilePart(String fieldName, File uploadFile) {
        this.fieldName = fieldName;
        this.uploadFile = uploadFile;
    }

    public Map getPart() {
        return part;
    }

    public String getFieldName() {
        return fieldName;
    }

    public File getUploadFile() {
        return uploadFile;
    }
}
