/*
 * Stores the signed-in account's id, session token and profile fields (nickname, photo, phone) as
 * plain strings, with getters and setters and no logic of its own.
 */
package com.zy.elecyc.module.user.entity;

import java.io.Serializable;

/**
 * The signed-in user as the login and user-info calls return it; UserManager stores it as JSON.
 */
public class UserEntity implements Serializable {
    private String uid;
    /**
     * Kept raw here; where the token goes into a request URL, CommandFactory.encodeToken
     * URL-encodes it as UTF-8 and turns null into an empty string.
     */
    private String token;
    private String nickname;
    private String photo;
    private String phone;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
