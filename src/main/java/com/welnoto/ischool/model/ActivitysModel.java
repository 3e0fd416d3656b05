package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One activity of the activity lists (/mapi_user/getActiveBbCourseList, and the "list" of
 * ActivitysResultModel): its id and name, which ActTagActivity shows and hands back.
 */
public class ActivitysModel implements IJsonModel {
    /**
     * Each item of the activity lists gives its id and name.
     */
    public long id;
    public String name;
}
