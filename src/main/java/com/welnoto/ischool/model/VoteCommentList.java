/*
 * A page of VoteComment entries read from the "list" key, with the total comment count as a long.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class VoteCommentList implements IJsonModel, Serializable {
    public long totalCount;
    @JsonAlias("list")
    @JsonList(itemType = VoteComment.class)
    public List<VoteComment> comments;
}
