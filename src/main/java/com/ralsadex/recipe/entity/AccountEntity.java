/*
 * A database-mapped user profile stored in a table of version 2. Every @Column field is public and
 * can be read or written directly. dbId is the @Id field, and only a few fields have accessors.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

/**
 * The signed-in user's profile, as sent by login and getAccountInfo. Rows are looked up by the
 * account column; the table key is dbId. Strings start as "", so a blank entity never carries null.
 */
@Table(version = 2)
public class AccountEntity {
    @Id(strategy = 3)
    public int dbId;
    @Column
    public String account = "";
    @Column
    public String nickName = "";
    @Column
    public String signature = "";
    @Column
    public String image = "";
    @Column
    public String id = "";
    @Column
    public String phone = "";
    @Column
    public String email = "";
    @Column
    public String ssoToken = "";
    @Column
    public String gender = "";
    @Column
    public String age = "";
    @Column
    public String city = "";
    @Column
    public String emotion = "";
    @Column
    public String job = "";
    @Column
    public String hobby = "";
    /**
     * attention and fans are int columns that start at 0, unlike the string columns.
     */
    @Column
    public int attention;
    @Column
    public int fans;

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        // A null argument replaces the empty-string default, so nickName can be null after this
        // call.
        this.nickName = nickName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The head image is kept in image.
     */
    public void setHeadImage(String image) {
        // As with setNickName, passing null leaves image null.
        this.image = image;
    }
}
