/*
 * A comment on a vote: the sender, the UserBase replied to, the text, and a time read from "ts" or
 * "createTs".
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

import java.io.Serializable;

public class VoteComment implements IJsonModel, Serializable {
    public long id;
    public UserBase sender;
    public UserBase replyto;
    @JsonAlias("ts,createTs")
    public long time;
    public String content;
}
