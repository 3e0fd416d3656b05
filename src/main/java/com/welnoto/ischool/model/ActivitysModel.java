package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * One activity of the activity lists (/mapi_user/getActiveBbCourseList, and the "list" of
 * ActivitysResultModel). No screen reads an activity's fields yet, so none are mapped.
 */
public class ActivitysModel implements IJsonModel {
}
