/*
 * Turns asynchronous JSON replies into result models. Each request method hands getJsonObjectAsync
 * a callback that fills an ApiResult or ApiDataResult from the reply, can walk a slash-separated
 * path to reach the payload, and then passes the model to the listener. Request errors are
 * forwarded unchanged, and both the success and error paths skip a null listener. When a payload
 * type cannot be instantiated, the exception is caught and sent to the crash reporter instead of
 * being rethrown.
 */
package com.welnoto.ischool.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONArrayExtensions;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.net.volley.HttpServiceClient;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppClient extends HttpServiceClient {
    private static final String TAG = "com.welnoto.ischool.api.AppClient";

    /**
     * 根据指定的json对象获取一个ApiResult对象
     */
    protected ApiResult getApiResult(JSONObject jo) {
        // Maps only the envelope fields (code, message, timestamp) onto a fresh ApiResult.
        ApiResult ir = new ApiResult();
        JsonMappingManager.fillModel(ir, jo);
        return ir;
    }

    /**
     * 请求指定路径并获取一个ApiResult对象（异步方法）
     */
    protected Request<JSONObject> getApiResult(String path, Object params, final IAsyncCallback<ApiResult> listener) {
        // The returned Volley request can be kept to cancel the call, and the result arrives later
        // through listener.
        return getJsonObjectAsync(path, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onComplete(JSONObject value) {

                ApiResult ir = getApiResult(value);
                if (listener != null) {
                    listener.onComplete(ir);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo ei) {
                if (listener != null) {
                    listener.onError(ei);
                }
            }
        });
    }

    protected Request<JSONObject> getApiResult(String path, final IAsyncCallback<ApiResult> listener) {

        return getApiResult(path, null, listener);
    }


    /**
     * Passes a null objectPath, so the whole reply object is used as the data source.
     */
    protected <T extends IJsonModel> Request<JSONObject> getApiDataResult(String path, Object params, final Class<?> dataFieldType, final IAsyncCallback<ApiDataResult<T>> listener) {
        return getApiDataResult(path, params, null, dataFieldType, listener);
    }

    /**
     * 获取ApiDataResult返回包装的数据结果（Data字段为IJsonModel实例）
     */
    @SuppressWarnings("unchecked")
    protected <T extends IJsonModel> Request<JSONObject> getApiDataResult(
            String path, Object params, final String objectPath, final Class<?> dataFieldType,
            final IAsyncCallback<ApiDataResult<T>> listener) {
        // The envelope is filled first, and then data is filled from the object found at
        // objectPath whatever the result code is.
        return getJsonObjectAsync(path, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onComplete(JSONObject value) {

                ApiDataResult<T> air = new ApiDataResult<T>();
                JsonMappingManager.fillModel(air, value);
                // Appending a slash makes the last segment empty, so the whole path is walked as
                // objects: "result" becomes "result/", splits into ["result", ""], and json is the
                // object under key result, or null if that key is absent.
                JSONObject joData = objectPath == null ? value : prasePathString(
                        value, objectPath + "/").json;
                // When the path does not resolve, data stays null and the listener still gets the
                // filled envelope.
                if (joData != null) {
                    try {
                        // newInstance needs an accessible no-argument constructor on
                        // dataFieldType.
                        air.data = (T) dataFieldType.newInstance();
                    } catch (Exception e) {
                        CrashReport.postCatchedException(new CrashReportException(
                                "无法创建data字段的实例", e));
                    }
                    JsonMappingManager.fillModel((IJsonModel) air.data, joData);
                }
                if (listener != null) {
                    listener.onComplete(air);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo ei) {
                if (listener != null) {
                    listener.onError(ei);
                }
            }
        });
    }


    /**
     * Builds a list payload from the array, or object of values, under listFieldName at the top
     * level of the reply. Items are filled models when dataFieldType implements IJsonModel and
     * plain values otherwise.
     */
    @SuppressWarnings("unchecked")
    protected <T> Request<JSONObject> getListApiDataResult(
            String path, Object params, final String listFieldName, final Class<T> dataFieldType,
            final IAsyncCallback<ApiDataResult<List<T>>> listener) {

        return getJsonObjectAsync(path, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onComplete(JSONObject value) {

                ApiDataResult<List<T>> adr = new ApiDataResult<List<T>>();
                JsonMappingManager.fillModel(adr, value);
                // The list is built only on success, and for any other code data stays null. A
                // success reply with no list field gets an empty list.
                if (adr.resultCode == ApiResult.RESULT_CODE_SUCCEED) {
                    adr.data = new LinkedList<T>();
                    // opt returns null for a missing key, and an explicit JSON null is caught by
                    // the second test.
                    Object objectListField = value.opt(listFieldName);
                    if (objectListField == null
                            || JSONObject.NULL.equals(objectListField)) {
                        // no array
                    } else {
                        JSONArray joData = null;
                        if (objectListField instanceof JSONArray) {
                            joData = (JSONArray) objectListField;
                        } else if (objectListField instanceof JSONObject) {
                            JSONObject tObject = (JSONObject) objectListField;
                            joData = new JSONArray();
                            for (Iterator<?> itor = tObject.keys(); itor
                                    .hasNext(); ) {
                                joData.put(tObject.optJSONObject((String) itor
                                        .next()));
                            }
                        } else {
                            CrashReport
                                    .postCatchedException(new CrashReportException(
                                            "不支持的list类型："
                                                    + objectListField.getClass()
                                                    .getName(),
                                            new RuntimeException()));
                        }

                        // For an unsupported field type joData is still null here, so the length
                        // is 0 and the list stays empty.
                        int iLength = joData == null ? 0 : joData.length();
                        // Checked once so every element is read the same way.
                        boolean isModel = IJsonModel.class
                                .isAssignableFrom(dataFieldType);
                        for (int i = 0; i < iLength; i++) {

                            // In model mode an element that is not an object leaves t null, and it
                            // is still added, so list positions match array positions.
                            T t = null;
                            if (isModel) {
                                JSONObject joItem = joData.optJSONObject(i);
                                if (joItem != null) {
                                    try {
                                        t = (T) dataFieldType.newInstance();
                                    } catch (Exception e) {
                                        CrashReport
                                                .postCatchedException(new CrashReportException(
                                                        "无法创建data字段的实例", e));
                                    }
                                    JsonMappingManager.fillModel((IJsonModel) t,
                                            joItem);
                                }
                            } else {
                                // Non-model types are read by element index through
                                // JSONArrayExtensions.getByType.
                                t = (T) JSONArrayExtensions.getByType(joData, i,
                                        dataFieldType);
                            }
                            adr.data.add(t);
                        }
                    }
                }
                if (listener != null) {
                    listener.onComplete(adr);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo ei) {

                if (listener != null) {
                    listener.onError(ei);
                }
            }
        });
    }


    /**
     * Reads one value by path: for example, "data/count" walks to the object under data and reads
     * its count property as simplePropertyType.
     */
    @SuppressWarnings("unchecked")
    protected <T> Request<JSONObject> getSimpleApiDataResult(
            String path, Object params,
            String propertyNamePath, final Class<?> simplePropertyType,
            final IAsyncCallback<ApiDataResult<T>> listener) {

        return getJsonObjectAsync(path, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onComplete(JSONObject value) {

                ApiDataResult<T> adr = new ApiDataResult<T>();
                JsonMappingManager.fillModel(adr, value);
                PathParseResult ppr = prasePathString(value, propertyNamePath);
                JSONObject jsonObjectForPropertyValue = ppr.json;
                // A missing intermediate object gives a null json and leaves data null; an empty
                // path gives the root with a null property name.
                if (jsonObjectForPropertyValue != null) {
                    String propertyNameForPropertyValue = ppr.valueName;
                    adr.data = (T) JSONObjectExtensions.getByType(
                            jsonObjectForPropertyValue,
                            propertyNameForPropertyValue, simplePropertyType);
                }
                if (listener != null) {
                    listener.onComplete(adr);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo ei) {

                if (listener != null) {
                    listener.onError(ei);
                }
            }
        });
    }

    /**
     * Fills the returned ApiResult and every extra model from the same whole reply object, so each
     * model picks its own fields from the top level.
     */
    private ApiResult fillModelInternal(JSONObject jo, IJsonModel... irs) {

        ApiResult ir = getApiResult(jo);
        JsonMappingManager.fillModel(ir, jo);
        for (IJsonModel item : irs) {
            JsonMappingManager.fillModel(item, jo);
        }
        return ir;
    }

    private Request<JSONObject> fillModelInternal(String path, Object params, final IAsyncCallback<ApiResult> listener, final IJsonModel... irs) {

        return getJsonObjectAsync(path, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onComplete(JSONObject value) {

                ApiResult ir = fillModelInternal(value, irs);
                if (listener != null) {
                    listener.onComplete(ir);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo ei) {
                if (listener != null) {
                    listener.onError(ei);
                }
            }
        });
    }

    /**
     * Walks all but the last slash segment as nested objects and returns the object reached plus
     * the last segment as the value name. For example, "a/b/c" gives root.a.b with name "c", a
     * single segment gives root with that name, and an empty or null path gives root with a null
     * name.
     */
    private PathParseResult prasePathString(JSONObject root, String path) {

        final String splitter = "/";
        if (TextUtils.isEmpty(path)) {
            return new PathParseResult(root, null);
        }
        // The -1 limit keeps trailing empty segments, which the callers' appended slash relies on.
        String[] pps = path.split(splitter, -1);
        if (pps.length == 1) {
            return new PathParseResult(root, pps[0]);
        } else {
            int iLength = pps.length - 1;
            JSONObject joParent = root;
            for (int i = 0; i < iLength; i++) {
                JSONObject joChild = joParent.optJSONObject(pps[i]);
                // A missing or non-object segment stops the walk and yields a null json.
                if (joChild == null) {
                    joParent = null;
                    break;
                } else {
                    joParent = joChild;
                }
            }
            return new PathParseResult(joParent, pps[pps.length - 1]);
        }
    }


    /**
     * Pairs the object that a path resolves to with the final segment to read from it.
     */
    private static class PathParseResult {
        public PathParseResult(JSONObject json, String valueName) {
            this.json = json;
            this.valueName = valueName;
        }

        public JSONObject json;
        public String valueName;
    }


    /**
     * 将Json数据填充到对象中（同步方法）
     */
    protected ApiResult fillModel(JSONObject jo, IJsonModel... irs) {

        return fillModelInternal(jo, irs);
    }

    /**
     * 将Json数据填充到对象中（异步方法）
     */
    protected Request<JSONObject> fillModel(String path, Object params, final IAsyncCallback<ApiResult> listener, final IJsonModel... irs) {

        // Fetches the reply from path first, then the filled ApiResult goes to listener.
        return fillModelInternal(path, params, listener, irs);
    }
}
