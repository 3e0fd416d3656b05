package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

/**
 * A page of /mapi_user/getActiveSxActivityList: its "list" of activities.
 */
public class ActivitysResultModel implements IJsonModel {
    /**
     * itemType tells the parser what each element of "list" becomes.
     */
    @JsonList(itemType = ActivitysModel.class)
    public List<ActivitysModel> list;
}
