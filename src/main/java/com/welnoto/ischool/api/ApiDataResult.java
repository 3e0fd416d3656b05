/*
 * Adds a typed data payload to the result envelope and excludes that payload from JSON filling.
 */
package com.welnoto.ischool.api;

import com.welnoto.ischool.net.json.JsonIgnore;

public class ApiDataResult<T> extends ApiResult {
    @JsonIgnore
    public T data;
}
