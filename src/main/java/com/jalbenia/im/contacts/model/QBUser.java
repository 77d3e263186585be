/*
 * Models one messaging user as a value object with a Gson mapping: profile text, contact and
 * credential fields, friend and IMS state flags, a call video track, and per-user lists of top,
 * hidden and muted dialog ids. Fields marked @SerializedName map to snake_case JSON keys. The list
 * getters return new lists of trimmed strings. The list setters store the caller's own list, and
 * copyFieldsTo shares those same lists with the target user. getFinalName and getSmallAvatar build
 * display values from memo, fullName and avatar.
 */
package com.jalbenia.im.contacts.model;

import android.text.TextUtils;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.core.helper.StringifyArrayList;
import com.jalbenia.im.core.model.QBEntity;
import com.jalbenia.im.users.b.CustomDataHelper;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QBUser extends QBEntity {

    @SerializedName("full_name")
    protected String fullName;

    @SerializedName("full_name_pinyin")
    protected String fullNamePinyin;

    @SerializedName("nick_name")
    protected String nickName;

    @SerializedName("memo")
    protected String memo;

    @SerializedName("about")
    protected String about;

    @SerializedName("avatar")
    protected String avatar;

    @SerializedName("gender")
    protected String gender;

    @SerializedName("region")
    protected String region;

    /**
     * A primitive long, so it reads 0 until it is set. QBUserDeserializer fills it from a number
     * or a numeric string.
     */
    @SerializedName("last_request_at")
    protected long lastRequestAt;
    @SerializedName("external_user_id")
    protected String externalId;


    protected String website;
    protected String login;
    protected String password;
    protected String oldPassword;
    @SerializedName("phone")
    protected String phone;
    protected String office_phone;

    protected String sip_account;

    protected String email;

    private String huaweiToken;
    private boolean isFriend;

    public boolean isIms() {
        return isIms;
    }

    public void setIms(boolean ims) {
        isIms = ims;
    }

    /**
     * The boolean isIms and the string isIMS are independent of each other: setIms never changes
     * isIMS, and setIsIMS never changes isIms.
     */
    private boolean isIms=false;

    public String getIsIMS() {
        return isIMS;
    }

    public void setIsIMS(String IsIMS) {
        this.isIMS = IsIMS;
    }
    /**
     * Defaults to "" rather than null, so toString prints "isIMS=" with nothing after it on a
     * fresh user.
     */
    @SerializedName("isIMS")
    private String isIMS="";

    /**
     * Unboxes the Integer hasGesture, which starts at 0 and can only be given int values through
     * setHasGesture.
     */
    public int isHasGesture() {
        return hasGesture;
    }

    public void setHasGesture(int hasGesture) {
        this.hasGesture = hasGesture;
    }

    private Integer hasGesture=0;

    public String getHuaweiToken() {
        return huaweiToken;
    }

    public void setHuaweiToken(String huaweiToken) {
        this.huaweiToken = huaweiToken;
    }

    public String getFriendRequestStatus() {
        return friendRequestStatus;
    }

    public void setFriendRequestStatus(String friendRequestStatus) {
        this.friendRequestStatus = friendRequestStatus;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    private String friendRequestStatus;

    /**
     * Starts true on every new instance, including users built by QBUserDeserializer, which never
     * sets it.
     */
    private boolean isWaiting = true;

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setWaiting(boolean waiting) {
        isWaiting = waiting;
    }

    @SerializedName("videoTrack")
    private QBRTCVideoTrack videoTrack;

    public QBRTCVideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(QBRTCVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    /**
     * Holds JSON text. getCustomDataAsObject and setCustomDataAsObject convert it to and from an
     * object through CustomDataHelper.
     */
    @SerializedName("custom_data")
    private String customData;

    @SerializedName("user_tags")
    protected List<String> tags;

    /**
     * The three dialog lists start out empty so that the add methods work on a new user. The
     * setXxxList methods can later replace them with null.
     */
    @SerializedName("top_dialogs")
    protected List<String> topDialogs = new ArrayList<String>();

    @SerializedName("hidden_dialogs")
    protected List<String> hideDialogs = new ArrayList<String>();

    @SerializedName("mute_notifications")
    protected List<String> muteDialogs = new ArrayList<String>();

    /**
     * 用户类型代码
     */
    protected Integer type = 0;

    /**
     * Nothing in this class sets it except setCustomDataClass. copyFieldsTo does not carry it
     * over, so set it on each instance before calling getCustomDataAsObject.
     */
    private Class customDataClass;

    public QBUser() {
    }

    public QBUser(String login) {
        this.login = login;
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public QBUser(String login, String password, String email) {
        this.login = login;
        this.password = password;
        this.email = email;
    }

    /**
     * 用户类型
     */
    public QBUserType getType() {
        // Turns the stored integer back into an enum with QBUserType.parseByCode. A fresh user
        // holds code 0.
        return QBUserType.parseByCode(type);
    }

    /**
     * 设置用户类型
     */
    public void setType(QBUserType type) {
        // Stores only the enum's code. Passing null throws NullPointerException at getCode.
        this.type = type.getCode();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullNamePinyin() {
        return fullNamePinyin;
    }

    public void setFullNamePinyin(String fullNamePinyin) {
        this.fullNamePinyin = fullNamePinyin;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSmallAvatar() {
        // Appends a fixed image query suffix that carries 120 for both w and h to the avatar
        // string. A null avatar gives text that starts with "null".
        return this.avatar + "?imageView2/2/w/120/h/120";
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSip_account() {
        return sip_account;
    }

    public void setSip_account(String sip_account) {
        this.sip_account = sip_account;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOfficePhone() {
        return office_phone;
    }

    public void setOfficePhone(String office_phone) {
        this.office_phone = office_phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public long getLastRequestAt() {
        return lastRequestAt;
    }

    public void setLastRequestAt(long lastRequestAt) {
        this.lastRequestAt = lastRequestAt;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    /**
     * 获取QBUser的自定义对象
     */
    public Object getCustomDataAsObject() {
        // Decodes customData into an instance of customDataClass through CustomDataHelper, using
        // whatever class was set beforehand.
        return CustomDataHelper.toObject(customDataClass, this.customData);
    }

    /**
     * 设置QBUser的自定义对象
     */
    public void setCustomDataAsObject(Object obj) {
        // Replaces customData with the JSON text CustomDataHelper produces for obj.
        // getCustomDataAsObject can read it back once the matching class is set.
        this.customData = CustomDataHelper.toJson(obj);
    }

    /**
     * 设置自定义对象的class information，仅用于反序列化
     */
    public void setCustomDataClass(Class customClass) {
        this.customDataClass = customClass;
    }

    @SuppressWarnings("unchecked")
    public StringifyArrayList<String> getTags() {
        // Builds a new list each call, so changes to the result never reach tags. Each element is
        // trimmed, so " work " becomes "work". A null tags list gives an empty result, and a null
        // element would make trim throw.
        StringifyArrayList<String> arrayList = new StringifyArrayList<String>();

        if (tags != null) {
            for (String tag : tags) {
                arrayList.add(tag.trim());
            }
        }

        return arrayList;
    }

    public void setTags(StringifyArrayList tags) {
        // Null is ignored and the previous tags stay. Any other list is stored as is, so the
        // caller's later changes to it show up here.
        if (tags != null) {
            this.tags = tags;
        }
    }

    @SuppressWarnings("unchecked")
    public StringifyArrayList<String> getMuteDialogs() {
        // Same trimmed copy as getTags, so adding to the result does not mute anything. Use
        // addMuteDialog for that.
        StringifyArrayList<String> arrayList = new StringifyArrayList<String>();

        if (this.muteDialogs != null) {
            for (String muteDialog : this.muteDialogs) {
                arrayList.add(muteDialog.trim());
            }
        }

        return arrayList;
    }

    public void setMuteDialogs(StringifyArrayList muteDialogs) {
        // As in setTags, null keeps the current list and a non-null list is shared with the
        // caller.
        if (muteDialogs != null) {
            this.muteDialogs = muteDialogs;
        }
    }

    public void setMuteDialogList(List<String> list) {
        // Unlike setMuteDialogs, this stores null too. After that, getMuteDialogs returns an empty
        // list and addMuteDialog throws NullPointerException.
        this.muteDialogs = list;
    }

    public void addMuteDialog(String muteDialog) {
        // Appends without checking for an existing entry, so the same dialog id can appear twice.
        // The list must be non-null.
        this.muteDialogs.add(muteDialog);
    }

    public void removeMuteDialog(String muteDialog) {
        // Removes only the first equal entry. There is no null check here, unlike removeTopDialog.
        this.muteDialogs.remove(muteDialog);
    }

    @SuppressWarnings("unchecked")
    public StringifyArrayList<String> getTopDialogs() {
        // Returns a trimmed copy, following the same rules as getTags.
        StringifyArrayList<String> arrayList = new StringifyArrayList<String>();

        if (this.topDialogs != null) {
            for (String topDialog : this.topDialogs) {
                arrayList.add(topDialog.trim());
            }
        }

        return arrayList;
    }

    public void setTopDialogs(StringifyArrayList topDialogs) {
        if (topDialogs != null) {
            // Null keeps the current list. Any other list is stored by reference.
            this.topDialogs = topDialogs;
        }
    }

    public void setTopDialogList(List<String> list) {
        // Accepts null, after which addTopDialog throws NullPointerException and removeTopDialog
        // does nothing.
        this.topDialogs = list;
    }

    public void addTopDialog(String topDialog) {
        // Duplicates are allowed. The list must be non-null.
        this.topDialogs.add(topDialog);
    }

    public void removeTopDialog(String topDialog) {
        // The guard turns this into a no-op when the list was set to null with setTopDialogList.
        if(this.topDialogs != null) {
            this.topDialogs.remove(topDialog);
        }
    }

    @SuppressWarnings("unchecked")
    public StringifyArrayList<String> getHideDialogs() {
        // Returns a trimmed copy, following the same rules as getTags.
        StringifyArrayList<String> arrayList = new StringifyArrayList<String>();

        if (this.hideDialogs != null) {
            for (String hideDialog : this.hideDialogs) {
                arrayList.add(hideDialog.trim());
            }
        }
        return arrayList;
    }

    public void setHideDialogs(StringifyArrayList hideDialogs) {
        if (hideDialogs != null) {
            // Null keeps the current list. Any other list is stored by reference.
            this.hideDialogs = hideDialogs;
        }
    }

    public void setHideDialogList(List<String> list) {
        // Accepts null, after which addHideDialog throws NullPointerException and removeHideDialog
        // does nothing.
        this.hideDialogs = list;
    }

    public void addHideDialog(String hideDialog) {
        // Duplicates are allowed. The list must be non-null.
        this.hideDialogs.add(hideDialog);
    }

    public void removeHideDialog(String hideDialog) {
        // Removes the first equal entry only. A null list makes this a no-op.
        if (this.hideDialogs != null) {
            this.hideDialogs.remove(hideDialog);
        }
    }

    public String getFinalName() {
        // The memo takes priority over the full name. With memo "Boss" and fullName "Ann Lee" the
        // result is "Boss". With memo null or "", the result is "Ann Lee", and it is null if
        // fullName is null too.
        return !TextUtils.isEmpty(memo) ? memo : fullName;
    }

    public void copyFieldsTo(QBUser user) {
        if (user != null) {
            // Runs the base-class copy first, then overwrites the fields below. The target keeps
            // its own nickName, fullNamePinyin, password, oldPassword, office_phone, sip_account,
            // type, video track, token, and friend, waiting and IMS flags.
            super.copyFieldsTo(user);

            user.setId(id);
            user.setAvatar(avatar);
            user.setFullName(fullName);
            user.setEmail(email);
            user.setLogin(login);
            user.setPhone(phone);
            user.setMemo(memo);
            user.setWebsite(website);
            user.setAbout(about);
            user.setGender(gender);
            user.setRegion(region);
            user.setLastRequestAt(lastRequestAt);
            user.setExternalId(externalId);
            user.setCustomData(customData);
            // The four lists are assigned by reference, not copied. After this, addTopDialog on
            // either user is seen by both.
            user.tags = tags;
            user.topDialogs = topDialogs;
            user.hideDialogs = hideDialogs;
            user.muteDialogs = muteDialogs;
        }
    }

    @Override
    public String toString() {
        // Passwords print only as *** when set, or as null. Every other field prints raw, lists
        // use their own toString, and the text ends with a newline.
        return "QBUser{" +
                "id=" + id +
                ", isIMS=" + isIMS +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", type='" + type + '\'' +
                ", avatar='" + avatar + '\'' +
                ", fullName='" + fullName + '\'' +
                ", about='" + about + '\'' +
                ", gender='" + gender + '\'' +
                ", region='" + region + '\'' +
                ", email='" + email + '\'' +
                ", login='" + login + '\'' +
                ", phone='" + phone + '\'' +
                ", website='" + website + '\'' +
                ", lastRequestAt='" + lastRequestAt + '\'' +
                ", externalId=" + externalId +
                ", tags='" + tags + '\'' +
                ", topDialogs='" + topDialogs + '\'' +
                ", hideDialogs='" + hideDialogs + '\'' +
                ", muteDialogs='" + muteDialogs + '\'' +
                ", password='" + (password == null ? null : "***") + '\'' +
                ", oldPassword='" + (oldPassword == null ? null : "***") + '\'' +
                ", customData='" + customData + '\'' +
                '}'+"\n"
                ;
    }
}
