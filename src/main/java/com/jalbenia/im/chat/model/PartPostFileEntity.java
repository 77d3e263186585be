package com.jalbenia.im.chat.model;

import java.util.List;

/**
 * The reply of a chunked upload step: whether chunks are still missing, the chunks the server has,
 * and the file's URL once it is whole.
 */
public class PartPostFileEntity {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean hasNext;
        private String resourceUrl;
        private List<Integer> uploadedChunks;

        public boolean isHasNext() {
            return hasNext;
        }

        public String getResourceUrl() {
            return resourceUrl;
        }

        public List<Integer> getUploadedChunks() {
            return uploadedChunks;
        }
    }
}
