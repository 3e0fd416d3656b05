/*
 * One page of daily entries: the JSON list array fills askDailies with AskDaily items, next to
 * totalPageCount.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class AskDailyList implements IJsonModel {
    public long totalPageCount;
    @JsonAlias("list")
    @JsonList(itemType = AskDaily.class)
    public List<AskDaily> askDailies;
}
