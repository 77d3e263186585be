/*
 * Serializable model of one page of friend-request data: paging counters plus a list of
 * FriendRequestDatasBean entries, each describing one request between an applicant and another
 * user. Gson binds the nested bean through its SerializedName keys, while the outer paging fields
 * have no annotations and bind by field name, such as current_page. Java serialization of an
 * instance also needs every nested QBUser to be serializable.
 */
package com.jalbenia.im.contacts.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QBFriendsRequest implements Serializable {

    private int current_page;
    private int per_page;
    private int total_entries;
    /**
     * Null until set or deserialized, so callers must check for null before iterating.
     */
    private List<FriendRequestDatasBean> friendRequestDatas;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getPer_page() {
        return per_page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public int getTotal_entries() {
        return total_entries;
    }

    public void setTotal_entries(int total_entries) {
        this.total_entries = total_entries;
    }

    public List<FriendRequestDatasBean> getFriendRequestDatas() {
        return friendRequestDatas;
    }

    public void setFriendRequestDatas(List<FriendRequestDatasBean> friendRequestDatas) {
        this.friendRequestDatas = friendRequestDatas;
    }

    /**
     * Static, so it can be created without an enclosing QBFriendsRequest instance.
     */
    public static class FriendRequestDatasBean implements Serializable{

        @SerializedName("applicantUserId")
        private String applicantUserId;


        /**
         * The X-suffixed fields bind to plain JSON keys through SerializedName, so renaming a Java
         * field leaves the wire format unchanged; only a change to the annotation value changes
         * it.
         */
        @SerializedName("applicantUser")
        private QBUser applicantUserX;
        /**
         * A primitive long, so a missing createTime key reads as 0 rather than null.
         */
        @SerializedName("createTime")
        private long createTimeX;
        @SerializedName("description")
        private String descriptionX;
        @SerializedName("id")
        private String idX;
        /**
         * Defaults to the string "0" when the JSON has no status key, because Gson keeps field
         * initializers when the class has a no-argument constructor.
         */
        @SerializedName("status")
        private String statusX = "0";
        /**
         * The annotation value must stay spelled opration for this field to bind to that key.
         */
        @SerializedName("opration")
        private String opration;
        /**
         * Like createTimeX, this reads as 0 when the key is absent.
         */
        @SerializedName("updateTime")
        private long updateTimeX;
        /**
         * userId and the nested user object are bound as separate keys, and nothing here keeps
         * them consistent; the applicant pair works the same way.
         */
        @SerializedName("userId")
        private String userId;
        @SerializedName("user")
        private QBUser userX;

        public String getApplicantUserId() {
            return applicantUserId;
        }

        public void setApplicantUserId(String applicantUserId) {
            this.applicantUserId = applicantUserId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public QBUser getApplicantUserX() {
            return applicantUserX;
        }

        public void setApplicantUserX(QBUser applicantUserX) {
            this.applicantUserX = applicantUserX;
        }

        public long getCreateTimeX() {
            return createTimeX;
        }

        public void setCreateTimeX(long createTimeX) {
            this.createTimeX = createTimeX;
        }

        public String getDescriptionX() {
            return descriptionX;
        }

        public void setDescriptionX(String descriptionX) {
            this.descriptionX = descriptionX;
        }

        public String getIdX() {
            return idX;
        }

        public void setIdX(String idX) {
            this.idX = idX;
        }

        public String getStatusX() {
            return statusX;
        }

        public void setStatusX(String statusX) {
            this.statusX = statusX;
        }

        public String getOpration() {
            return opration;
        }

        public void setOpration(String opration) {
            this.opration = opration;
        }

        public long getUpdateTimeX() {
            return updateTimeX;
        }

        public void setUpdateTimeX(long updateTimeX) {
            this.updateTimeX = updateTimeX;
        }

        public QBUser getUserX() {
            return userX;
        }

        public void setUserX(QBUser userX) {
            this.userX = userX;
        }
    }
}
