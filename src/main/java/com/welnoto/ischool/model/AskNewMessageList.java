/*
 * One page of new-message notices: the JSON list array fills newMessages with AskNewMessage items,
 * next to totalPageCount.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class AskNewMessageList implements IJsonModel {
    public long totalPageCount;
    @JsonAlias("list")
    @JsonList(itemType = AskNewMessage.class)
    public List<AskNewMessage> newMessages;
}
