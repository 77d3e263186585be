/*
 * Serializable holder of the extra fields of a chat message: voice length, file name, size, URL
 * and path, image size, call session and type, location, article preview, recommended user,
 * mentioned users, sender name and avatar, and merged-forward messages. @SerializedName maps
 * several fields to snake_case JSON keys for Gson. Merged-forward messages are held in two forms,
 * a JSON string and a list, and each getter builds its own form from the other when its own is
 * empty.
 */
package com.jalbenia.im.chat.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageExtra implements Serializable {

    private int seconds; //voice sec
    private String name;//file name
    private long size;//file size byte
    private String url;//file url
    private String fileToken_own;
    private String fileToken_friend;

    /**
     * Gson reads and writes this under file_type and the next field under file_path, the same keys
     * ChatMessageExtraDeserializer reads.
     */
    @SerializedName("file_type")
    private String fileType;
    @SerializedName("file_path")
    private String filePath;//file path
    private int width;
    private int height;

    private String memo;
    private String oppcantId;

    public String getStickerData() {
        return stickerData;
    }

    public void setStickerData(String stickerData) {
        this.stickerData = stickerData;
    }

    /**
     * Stored under the JSON key msg_data and reached through getStickerData and setStickerData
     * above.
     */
    @SerializedName("msg_data")
    private String stickerData;

    public boolean isVoiceRead() {
        return voiceRead;
    }

    public void setVoiceRead(boolean voiceRead) {
        this.voiceRead = voiceRead;
    }

    /**
     * sessionId and callType travel as session_id and call_type.
     */
    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("call_type")
    private String callType;
    private boolean isWelcome; //是否为新用户欢迎语
    private boolean voiceRead; //语音是否已读

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    /**
     * Stored under the JSON key address, not under the field name.
     */
    @SerializedName("address")
    private String addressDetail;
    private String lat;
    private String lng;
    private String thumb;

    /**
     * The three article fields map to title, article_desc and image_url.
     */
    @SerializedName("title")
    private String articleTitle;
    @SerializedName("article_desc")
    private String articleDescription;
    @SerializedName("image_url")
    private String articleImageUrl;

    private String recommend_user_id;
    private String recommend_user_avatar;

    /**
     * Starts empty; setAtList appends into this same list instead of replacing it.
     */
    @SerializedName("at_list")
    private List<String> atList = new ArrayList<>();

    /**
     * 合并转发消息字段
     */
    @SerializedName("mergeJsonMessages")
    private String mergeJsonMessages = "";
    private List<QBChatMessage> mergeMessageList = new ArrayList<>();

    /**
     * The stored string wins: only when it is empty is a non-empty list serialized and cached in
     * mergeJsonMessages. With both empty it returns the field as it stands, "" by default. Once a
     * string is cached, later changes made to the list through getMergeMessageList do not show up
     * here.
     */
    public String getMergeJsonMessages() {
        if (!TextUtils.isEmpty(mergeJsonMessages)){
            return mergeJsonMessages;
        }

        if (mergeMessageList != null && mergeMessageList.size() > 0){
            mergeJsonMessages = new Gson().toJson(mergeMessageList);
        }
        return mergeJsonMessages;
    }

    public void setMergeJsonMessages(String mergeJsonMessages) {
        this.mergeJsonMessages = mergeJsonMessages;
    }

    /**
     * Returns the held list itself, so a caller's changes alter this object. When the list is
     * empty and a string is present, the string is parsed with Gson and appended. Any exception,
     * including a null parse result reaching addAll, is logged and leaves the list as it was.
     */
    public List<QBChatMessage> getMergeMessageList() {
        if (mergeMessageList != null && mergeMessageList.size() > 0){
            return mergeMessageList;
        }

        if (!TextUtils.isEmpty(mergeJsonMessages)) {
            try {
                // The TypeToken carries the generic List<QBChatMessage> type, which a plain class
                // literal would lose to erasure.
                List<QBChatMessage> list = new Gson().fromJson(mergeJsonMessages.toString(), new TypeToken<List<QBChatMessage>>(){}.getType());
                mergeMessageList.addAll(list);
            } catch (Exception e) {
                Log.d("合并转发出错", "json解析出错");
            }
        }
        return mergeMessageList;
    }

    /**
     * Replaces the contents of the held list and rebuilds mergeJsonMessages from the passed
     * list. A null list throws from addAll.
     */
    public void setMergeMessageList(List<QBChatMessage> list) {
        // Clearing and refilling keeps the same list instance, so a list obtained earlier from
        // getMergeMessageList sees the new contents. Passing that same list empties it before
        // addAll runs, leaving the list empty and mergeJsonMessages "[]".
        mergeMessageList.clear();
        mergeMessageList.addAll(list);
        mergeJsonMessages = new Gson().toJson(list);
    }

    @SerializedName("senderName")
    private String senderName;
    @SerializedName("senderAvatar")
    private String senderAvatar;

    public String getSenderName() {
        return senderName;
    }
    public void setSenderName(String senderName){
        this.senderName = senderName;
    }
    public String getSenderAvatar() {
        return senderAvatar;
    }
    public void setSenderAvatar(String senderAvatar){
        this.senderAvatar = senderAvatar;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }



    public String getRecommend_user_id() {
        return recommend_user_id;
    }

    public void setRecommend_user_id(String recommend_user_id) {
        this.recommend_user_id = recommend_user_id;
    }

    public String getRecommend_user_avatar() {return recommend_user_avatar;}

    public void setRecommend_user_avatar(String recommend_user_avatar) {this.recommend_user_avatar = recommend_user_avatar;}



    public boolean isWelcome() {
        return isWelcome;
    }

    public void setWelcome(boolean welcome) {
        isWelcome = welcome;
    }

    public String getOppcantId() {
        return oppcantId;
    }

    public void setOppcantId(String oppcantId) {
        this.oppcantId = oppcantId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileToken_friend() {
        return fileToken_friend;
    }

    public void setFileToken_friend(String fileToken_friend) {
        this.fileToken_friend = fileToken_friend;
    }

    public String getFileToken_own() {
        return fileToken_own;
    }

    public void setFileToken_own(String fileToken_own) {
        this.fileToken_own = fileToken_own;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCallType() {
        return callType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
    /**
     * Returns the held list, not a copy.
     */
    public List<String> getAtList() {
        return atList;
    }

    /**
     * Appends rather than replaces, so two calls with ["a"] give ["a","a"]; a null argument throws
     * NullPointerException.
     */
    public void setAtList(List<String> atList) {
        this.atList.addAll(atList);
    }



    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    public String getArticleImageUrl() {
        return articleImageUrl;
    }

    public void setArticleImageUrl(String imageUrl) {
        this.articleImageUrl = imageUrl;
    }

    /**
     * Shows only seconds, name, size, fileToken_own, width and height; a 3-second note a.amr of
     * 1024 bytes gives ChatMessageExtra{seconds=3 ,name=a.amr ,size=1024 ,fileToken_own=null
     * ,imgWidth=0 ,imgHeight=0}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{").append("seconds").append("=").append(getSeconds())
                .append(" ,name").append("=").append(getName())
                .append(" ,size").append("=").append(getSize())
                .append(" ,fileToken_own").append("=").append(getFileToken_own())
                .append(" ,imgWidth=").append(getWidth())
                .append(" ,imgHeight=").append(getHeight())
                .append("}");
        return sb.toString();
    }
}
