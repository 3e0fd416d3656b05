/*
 * Unchecked exception that carries an API result code and message plus a showMsg flag. Every
 * shorter constructor delegates to the four-argument one, and showMsg defaults to true when it is
 * not given.
 */
package com.welnoto.ischool.api;

public class ApiResultException extends RuntimeException {
    public int resultCode;
    public String resultMsg;
    public boolean showMsg;

    public ApiResultException(ApiResult apiResult,boolean showMsg){
        this(apiResult.resultCode, apiResult.resultMsg, showMsg);
    }

    public ApiResultException(ApiResult apiResult){
        this(apiResult.resultCode, apiResult.resultMsg, true);
    }

    public ApiResultException(int resultCode,String resultMsg){
        this(resultCode, resultMsg, true);
    }

    public ApiResultException(int resultCode,String resultMsg,boolean showMsg){
        this.resultCode=resultCode;
        this.resultMsg=resultMsg;
        this.showMsg=showMsg;
    }
}
