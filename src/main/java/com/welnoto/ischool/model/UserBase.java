/*
 * Base user fields used for JSON and the database: name, uid, jid, gender and avatar. Alternate
 * JSON keys for a field are listed, comma-separated, in its alias.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

import java.io.Serializable;

public class UserBase implements IJsonModel,IDbModel,Serializable {


    private static final long serialVersionUID = 5729562816826302799L;
    /**
     * 用户昵称
     */
    @JsonAlias("userName,username,name")
    public String userName;
    @JsonAlias("uid")
    public long uid;
    public String jid;
    /**
     * 用户的性别
     */
    @JsonAlias("sex,gender")
    public int gender;

    /**
     * 用户头像
     */
    @JsonAlias("avatar")
    public String icon;

    /**
     * Needed because declaring the five-argument constructor removes Java's default one. User's
     * implicit constructor calls this one.
     */
    public UserBase() {
    }

    /**
     * Copies all five values exactly as given.
     */
    public UserBase(long uid,String jid,String userName,String icon,int gender) {
        this.uid = uid;
        this.jid = jid;
        this.userName=userName;
        this.icon = icon;
        this.gender = gender;
    }

    @Override
    public String toString() {
        return "UserBase{" +
                "uid=" + uid +
                ", jid='" + jid + '\'' +
                ", userName='" + userName + '\'' +
                ", icon='" + icon + '\'' +
                ", gender=" + gender +
                '}';
    }
}
