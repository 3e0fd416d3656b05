/*
 * A serializable wrapper for the list of amount options.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class RedPackAmountList implements IJsonModel, Serializable {

    /**
     * The element type is given explicitly because erasure removes it from the List type.
     */
    @JsonAlias("list")
    @JsonList(itemType = RedPackAmount.class)
    public List<RedPackAmount> amounts;

}
