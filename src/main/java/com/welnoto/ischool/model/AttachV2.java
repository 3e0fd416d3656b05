/*
 * Collects the attachments of a message into one list per kind by reading a JSON array of groups.
 * parseForJsonArray is the single entry point. Each group carries an attachType and a list of
 * items, and the type picks which nested holder class is built and which list it joins. The whole
 * object graph is Serializable, so it can travel inside the comments that hold it. Audio adds a
 * check for a locally cached copy of its file.
 */
package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附件 用于多媒体信息
 */
public class AttachV2 implements IJsonModel, Serializable {
    /**
     * 文件
     */
    public static final int ATTACH_TYPE_FILE = 0;
    /**
     * 图片
     */
    public static final int ATTACH_TYPE_IMAGE = 1;
    /**
     * 语音
     */
    public static final int ATTACH_TYPE_AUDIO = 2;
    /**
     * 转发
     */
    public static final int ATTACH_TYPE_FORWARD = 3;
    /**
     * 视频
     */
    public static final int ATTACH_TYPE_VIDEO = 4;
    /**
     * 链接
     */
    public static final int ATTACH_TYPE_LINK = 5;
    /**
     * Each list stays null until a group of its type is met. So null means the type never
     * appeared, and an empty list means it appeared without items. beginnings collects the
     * ATTACH_TYPE_LINK groups.
     */
    public List<File> files;
    public List<Image> images;
    public List<Audio> audios;
    public List<Forward> forwards;
    public List<Video> videos;
    public List<Beginning> beginnings;

    /**
     * Walks every group in order and appends its items to the list for its type, so items keep
     * server order within each kind. Example: [{attachType:1, list:[{url:a, width:10,
     * height:20}]}, {attachType:7}] yields images holding one 10x20 Image. It ignores type 7 and
     * leaves the other five lists null.
     */
    public static AttachV2 parseForJsonArray(JSONArray jsonArray) {
        AttachV2 attachV2 = new AttachV2();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject singleAttachObject = jsonArray.optJSONObject(i);
            // optInt returns 0 when attachType is missing or not numeric, which equals
            // ATTACH_TYPE_FILE, so such groups are read as files.
            int type = singleAttachObject.optInt("attachType");
            // Types outside 0 to 5 match no branch and their groups are skipped.
            if (type == ATTACH_TYPE_FILE) {
                if (attachV2.files == null) {
                    // Created before list is read, so a group without items still leaves a
                    // non-null empty list; a later group of the same type appends to this same
                    // list.
                    attachV2.files = new LinkedList<>();
                }
                // optJSONArray gives null when list is missing or not an array, which skips the
                // item loop.
                JSONArray attachArray = singleAttachObject.optJSONArray("list");
                if (attachArray != null) {
                    for (int j = 0; j < attachArray.length(); j++) {
                        JSONObject attachStrObject = attachArray.optJSONObject(j);
                        File json2File = new File();
                        attachV2.files.add(json2File);
                        // optString yields an empty string, not null, for a missing key, so these
                        // fields are never null after parsing.
                        json2File.url = attachStrObject.optString("url");
                        json2File.name = attachStrObject.optString("name");
                    }
                }
            } else if (type == ATTACH_TYPE_IMAGE) {
                if (attachV2.images == null) {
                    attachV2.images = new LinkedList<>();
                }
                JSONArray attachArray = singleAttachObject.optJSONArray("list");
                if (attachArray != null) {
                    for (int j = 0; j < attachArray.length(); j++) {
                        JSONObject attachStrObject = attachArray.optJSONObject(j);
                        Image json2Image = new Image();
                        attachV2.images.add(json2Image);
                        json2Image.url = attachStrObject.optString("url");
                        // Missing width or height become 0.
                        json2Image.width = attachStrObject.optInt("width");
                        json2Image.height = attachStrObject.optInt("height");
                    }
                }
            } else if (type == ATTACH_TYPE_AUDIO) {
                if (attachV2.audios == null) {
                    attachV2.audios = new LinkedList<>();
                }
                JSONArray attachArray = singleAttachObject.optJSONArray("list");
                if (attachArray != null) {
                    for (int j = 0; j < attachArray.length(); j++) {
                        JSONObject attachStrObject = attachArray.optJSONObject(j);
                        Audio json2Audio = new Audio();
                        attachV2.audios.add(json2Audio);
                        json2Audio.url = attachStrObject.optString("url");
                        json2Audio.name = attachStrObject.optString("name");
                        json2Audio.duration = attachStrObject.optInt("duration");
                        // Starts empty so hasLocalCache reports false until a local path is
                        // assigned.
                        json2Audio.filePath = "";
                    }
                }
            } else if (type == ATTACH_TYPE_FORWARD) {
                if (attachV2.forwards == null) {
                    attachV2.forwards = new LinkedList<>();
                }
                JSONArray attachArray = singleAttachObject.optJSONArray("list");
                if (attachArray != null) {
                    for (int j = 0; j < attachArray.length(); j++) {
                        JSONObject attachStrObject = attachArray.optJSONObject(j);
                        Forward json2Forward = new Forward();
                        attachV2.forwards.add(json2Forward);
                        json2Forward.title = attachStrObject.optString("title");
                        json2Forward.summary = attachStrObject.optString("summary");
                        json2Forward.avatar = attachStrObject.optString("avatar");
                        json2Forward.uri = attachStrObject.optString("uri");
                    }
                }
            } else if (type == ATTACH_TYPE_VIDEO) {
                if (attachV2.videos == null) {
                    attachV2.videos = new LinkedList<>();
                }
                JSONArray attachArray = singleAttachObject.optJSONArray("list");
                if (attachArray != null) {
                    for (int j = 0; j < attachArray.length(); j++) {
                        JSONObject attachStrObject = attachArray.optJSONObject(j);
                        Video json2Video = new Video();
                        attachV2.videos.add(json2Video);
                        json2Video.url = attachStrObject.optString("url");
                        json2Video.name = attachStrObject.optString("name");
                        json2Video.duration = attachStrObject.optInt("duration");
                        json2Video.width = attachStrObject.optInt("width");
                        json2Video.height = attachStrObject.optInt("height");
                    }
                }
            } else if (type == ATTACH_TYPE_LINK) {
                if (attachV2.beginnings == null) {
                    attachV2.beginnings = new LinkedList<>();
                }
                JSONArray attachArray = singleAttachObject.optJSONArray("list");
                if (attachArray != null) {
                    for (int j = 0; j < attachArray.length(); j++) {
                        JSONObject attachStrObject = attachArray.optJSONObject(j);
                        Beginning json2File = new Beginning();
                        attachV2.beginnings.add(json2File);
                        json2File.text = attachStrObject.optString("text");
                        json2File.url = attachStrObject.optString("url");
                    }
                }
            }
        }
        return attachV2;
    }

    public static class Audio implements Serializable {
        public String url;
        public String name;
        public int duration;
        public String filePath;

        /**
         * 是否有本地缓存文件
         *
         * @return
         */
        public boolean hasLocalCache() {
            // A null or empty path short-circuits before any disk check. The java.io prefix is
            // needed because the nested File class shadows java.io.File inside AttachV2.
            return !TextUtils.isEmpty(filePath) && new java.io.File(filePath).exists();
        }
    }

    public static class Image implements Serializable {
        public String url;
        public int width;
        public int height;
    }

    /**
     * Holds only url and name; its simple name hides java.io.File throughout AttachV2.
     */
    public static class File implements Serializable {
        public String url;
        public String name;
    }

    public static class Video implements Serializable {
        public String url;
        public String name;
        public int duration;
        public int width;
        public int height;
    }

    public static class Forward implements Serializable {
        public String title;
        public String summary;
        public String avatar;
        public String uri;

    }

    /**
     * 链接附件
     */
    public static class Beginning implements Serializable {

        public String url;
        public String text;

    }
}
