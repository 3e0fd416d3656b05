/*
 * Reads an upload reply, given as a positional JSON array, into named fields and tells whether the
 * file extension is a video type.
 */
package com.welnoto.ischool.api;

import android.text.TextUtils;

import org.json.JSONArray;

public class UploadAttachResult {
    public String rawInfo;

    public boolean success;
    public String fileId;
    public String fileName;
    public String url;
    public String fileExtensionName;
    public String errorMsg;

    public UploadAttachResult(JSONArray jaAttachInfo) {

        // rawInfo keeps the array wrapped in an envelope with ret OK and a one-element data array.
        rawInfo = "{\"ret\":\"OK\",\"data\":[" + jaAttachInfo.toString() + "]}";
        // Fields are read by fixed index, and the opt calls give false or an empty string for
        // missing slots instead of throwing.
        success = jaAttachInfo.optBoolean(1);
        fileId = jaAttachInfo.optString(4);
        fileName = jaAttachInfo.optString(2);
        url = jaAttachInfo.optString(5);
        fileExtensionName = jaAttachInfo.optString(7);
        // Lower-cased so that isVideo can match exactly; for example, "MP4" becomes "mp4".
        fileExtensionName = fileExtensionName.toLowerCase();
        errorMsg = jaAttachInfo.optString(8);
    }

    /**
     * Matches against a fixed list of extensions, so an empty or unknown extension returns false.
     */
    public boolean isVideo(){
        boolean isVideo = false;
        if(!TextUtils.isEmpty(fileExtensionName)){
            String[] videoExtensions = new String[]{"mp4","avi","flv","mpg","mpeg","wmv","asf"};
            for(String info : videoExtensions){
                if(info.equals(fileExtensionName)){
                    isVideo = true;
                   break;
                }
            }
        }
        return isVideo;
    }
}
