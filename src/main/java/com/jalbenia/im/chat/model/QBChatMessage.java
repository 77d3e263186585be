/*
 * Holds one chat message in two parts: fields with serialized names map to server keys, and
 * transient fields hold client-side state. Sending mutates the object in place: upload callbacks
 * replace body with the uploaded resource's URL or data and clear localBody, and acks set id,
 * sendState and dateSent.
 */
package com.jalbenia.im.chat.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat message. The serialized names are the server's message keys; the local fields (local
 * body, send state, download, delete and progress) are kept by the client only.
 */
public class QBChatMessage implements Serializable {

    /**
     * Holds the local pending id until a send ack replaces it with the id parsed from the server
     * reply.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("dialog_id")
    private String dialogId;
    @SerializedName("sender_id")
    private String senderId;
    /**
     * For file messages this becomes the upload result before sendMessage is called.
     */
    @SerializedName("message")
    private String body;
    /**
     * When this is 4, the send acks keep the local dateSent instead of taking the server's.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("date_sent")
    private long dateSent;
    @SerializedName("extra")
    private ChatMessageExtra extra;
    /**
     * Both lists start empty rather than null, but their setters accept null.
     */
    @SerializedName("recipient_ids")
    private List<String> recipientIds = new ArrayList<>();
    @SerializedName("read_ids")
    private List<String> readIds = new ArrayList<>();

    /**
     * Java serialization and Gson skip transient fields. After Java deserialization, sendState is
     * null rather than SENDING, because field initializers do not run.
     */
    private transient String localBody;
    /**
     * The acks and upload callbacks move this to SUCCESS, FAILURE or FILEFAILURE.
     */
    private transient QBMessageState sendState = QBMessageState.SENDING;
    private transient boolean aboutMe;
    private transient int downLoad;
    private transient boolean delete;
    /**
     * The chunk-upload callback sets 99 after the last chunk is in and the message is sent.
     */
    private transient int progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public ChatMessageExtra getExtra() {
        return extra;
    }

    public void setExtra(ChatMessageExtra extra) {
        this.extra = extra;
    }

    public List<String> getRecipientIds() {
        return recipientIds;
    }

    public void setRecipientIds(List<String> recipientIds) {
        this.recipientIds = recipientIds;
    }

    public List<String> getReadIds() {
        return readIds;
    }

    public void setReadIds(List<String> readIds) {
        this.readIds = readIds;
    }

    public String getLocalBody() {
        return localBody;
    }

    public void setLocalBody(String localBody) {
        this.localBody = localBody;
    }

    public QBMessageState getSendState() {
        return sendState;
    }

    public void setSendState(QBMessageState sendState) {
        this.sendState = sendState;
    }

    public boolean isAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(boolean aboutMe) {
        this.aboutMe = aboutMe;
    }

    /**
     * 1 when the file of the message has been downloaded.
     */
    public int isDownLoad() {
        return downLoad;
    }

    public void setDownLoad(int downLoad) {
        this.downLoad = downLoad;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
