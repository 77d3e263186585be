package com.jalbenia.yixian.wisdomtravel.bean;

/**
 * The user an H5 page logs in: userImage is a file id, the jiguang values are the push tag and
 * alias.
 */
public class UserBean {
    private String id;
    private String userNickname;
    private String userImage;
    private String userMobile;
    private String jiguangTag;
    private String jiguangAlias;

    public String getId() {
        return id;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getJiguangTag() {
        return jiguangTag;
    }

    public String getJiguangAlias() {
        return jiguangAlias;
    }
}
