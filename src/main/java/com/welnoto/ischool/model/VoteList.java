/*
 * A page of Vote entries read from the "list" key, plus the total page count.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class VoteList implements IJsonModel {
    @JsonAlias("list")
    @JsonList(itemType = Vote.class)
    public List<Vote> votes;
    public long totalPageCount;
}
