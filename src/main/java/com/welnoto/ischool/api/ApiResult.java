/*
 * Common status envelope of API replies: a result code, a message and a timestamp, filled from the
 * JSON keys errno, error and ts.
 */
package com.welnoto.ischool.api;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class ApiResult implements IJsonModel {
    public static final int RESULT_CODE_SUCCEED=0;

    /**
     * Defaults to -1 so that a reply with no errno is not read as success (0).
     */
    @JsonAlias("errno")
    public int resultCode=-1;

    @JsonAlias("error")
    public String resultMsg="unknown";

    @JsonAlias("ts")
    public long timestamp;

    public ApiResult(){}

    public ApiResult(int resultCode,String resultMsg){
        this.resultCode=resultCode;
        this.resultMsg=resultMsg==null?"unknown":resultMsg;
    }
}
