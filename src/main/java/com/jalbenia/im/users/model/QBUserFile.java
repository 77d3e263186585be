/*
 * Holds one entry of the cloud file list, filled by Gson in QueryParser and read through plain
 * getters and setters. No field is checked or derived here, so any value the reply carries, or
 * leaves out, is kept as it is.
 */
package com.jalbenia.im.users.model;

/**
 * A file of the user's cloud file disk, as the server lists it.
 */
public class QBUserFile {

    /**
     * Gson matches the fields to the reply's JSON keys by their names, so renaming a field stops
     * it from being filled.
     */
    private String fileName;
    private String fileToken;
    private long fileSize;
    private String userId;
    /**
     * A plain field read through getHashCode; it does not override Object.hashCode().
     */
    private String hashCode;
    private long createdTime;
    private String fileType;
    private String fileUrl;
    /**
     * Null when the reply has no params object, so check it before reading the thumbnail or the
     * duration.
     */
    private ParamsBean params;
    /**
     * Kept as an int rather than a boolean, so the value is stored exactly as it is read or set.
     */
    private int downLoad;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    /**
     * 1 when the file has been downloaded to this device.
     */
    public int isDownLoad() {
        // The raw number is returned, so callers compare it with 1 instead of using it as a flag.
        return downLoad;
    }

    public void setDownLoad(int downLoad) {
        this.downLoad = downLoad;
    }

    /**
     * Media details: the thumbnail and, for audio and video, the duration.
     */
    public static class ParamsBean {
        private String thumb;
        private int duration;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
