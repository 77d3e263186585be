/*
 * Holds one phone-book contact beside the name, avatar and relation type of the app user it
 * matched, when one did. Each field is set on its own through a setter; nothing here derives one
 * from another, so the pinyin fields stay null until the caller fills them.
 */
package com.jalbenia.im.contacts.model;

/**
 * An address-book contact of the phone, with the user it belongs to when there is one (type -1
 * when there is none).
 */
public class QBContact {

    private String id;
    private String fullName;
    private String fullNamePinyin;
    private String phone;
    private String address;
    private String firstName;
    private String lastName;
    /**
     * The matched user's name, kept apart from the phone-book fullName; it stays null while no
     * user is matched.
     */
    private String userFullName;
    private String userFullNamePinyin;
    private String avatar;
    /**
     * Stays -1 until setType gives the matched user's type code, so -1 means no user was matched.
     */
    private int type = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserFullNamePinyin() {
        return userFullNamePinyin;
    }

    public void setUserFullNamePinyin(String userFullNamePinyin) {
        this.userFullNamePinyin = userFullNamePinyin;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setType(int type) {
        this.type = type;
    }
}
