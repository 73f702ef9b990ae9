/*
 * Stores one user's identity and session token and classifies the account from a numeric user
 * type. Each full constructor sets userId, nickName, avatar, token and type, one also setting
 * birthday; account is only set through setAccount. The is* predicates read userType, two of them
 * also requiring a non-null token, and a no-arg instance reports its user info as empty because
 * userType starts at the unknown value.
 */
package com.privofen.game.entity.impl;

import com.privofen.game.entity.Player;

import java.io.Serializable;

public class PlayerModel implements Player, Serializable {
    private static final long serialVersionUID = -9186211592908300028L;
    /*未验证用户*/
    private static final int USER_TYPE_MOBILE_PASS_UNCOMPLETE = 110;
    /*已验证用户*/
    private static final int USER_TYPE_MOBILE_PASS = 111;
    /**
     * Has the same value 111 as USER_TYPE_MOBILE_PASS, so a verified mobile user and a registered
     * mobile user are one type to every check in this class.
     */
    private static final int USER_TYPE_MOBILE_REGISTERED = 111;
    private static final int USER_TYPE_MOBILE_PASS_COMPLETE = 113;
    private static final int USER_TYPE_ADMIN = 200;
    private static final int USER_TYPE_VISITOR = 101;
    private static final int USER_TYPE_UNKNOWN = -1;
    private String userId;
    private String nickName;
    private String avatar;
    private String token;
    private String birthday;
    private String account;
    /**
     * Starts at -1 so isUserInfoEmpty is true until a constructor or setUserType supplies a real
     * type.
     */
    private int userType = USER_TYPE_UNKNOWN;

    public PlayerModel() {
    }

    public PlayerModel(String userId, String nickName, String avatar, String token, int userType, String birthday) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.token = token;
        this.userType = userType;
        this.birthday = birthday;
    }

    /**
     * Leaves birthday null.
     */
    public PlayerModel(String userId, String nickName, String avatar, String token, int userType) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.token = token;
        this.userType = userType;
    }

    @Override
    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getNickName() {
        return this.nickName;
    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getAccount() {
        return this.account;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Type 111 alone is not enough: with a null token this returns false, for example after
     * setToken(null).
     */
    public boolean isUserMobileRegistered() {
        return this.token != null && USER_TYPE_MOBILE_REGISTERED == userType;
    }

    public boolean isUserVisitor() {
        return this.token != null && USER_TYPE_VISITOR == userType;
    }

    public boolean isUserInfoEmpty() {
        return USER_TYPE_UNKNOWN == userType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * True for every type outside 110, 111, 113 and 200; a visitor (101) and an unset type (-1)
     * both count as needing a phone bound.
     */
    public boolean isNeedBindPhone() {
        return this.userType != USER_TYPE_MOBILE_PASS_COMPLETE && this.userType != USER_TYPE_MOBILE_PASS && this.userType
                != USER_TYPE_MOBILE_PASS_UNCOMPLETE && this.userType != USER_TYPE_ADMIN;
    }

    /**
     * False only for type 110; visitors, admins and the unset -1 all pass this check.
     */
    public boolean isAVerifyUser() {
        return this.userType != USER_TYPE_MOBILE_PASS_UNCOMPLETE;
    }
}
