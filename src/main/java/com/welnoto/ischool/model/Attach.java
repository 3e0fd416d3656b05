/*
 * Models a post's attachments (images, files, audio, video, forwarded items and a vote) and
 * converts them to and from JSON. onAfterFillJsonModel reads an object keyed image, file, audio,
 * video, forward and vote, in which file and media entries are compact "url,second" strings.
 * toJsonString writes that same layout. parseForJsonArray reads a different form: an array of
 * objects tagged by attachType. The nested File, Media, Forward and VoteInfo classes each convert
 * one entry kind. mJsonStr caches the JSON text, so once a fill or a first toJsonString call sets
 * it, later edits to the lists no longer show in toJsonString.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonCustomFill
public class Attach implements IJsonModel, Serializable {
    public static class File implements Serializable {
        public String fileName;
        public String url;

        /**
         * Compact form url,fileName; parse(String) reverses it.
         */
        public String toRawObject() {
            return url + "," + fileName;
        }

        /**
         * Splits on every comma and keeps only the first two parts. "u,a.pdf" gives url u and name
         * a.pdf. A name containing a comma keeps only its text before that comma. "u," leaves
         * fileName null, because split drops trailing empty strings.
         */
        public static File parse(String rawObject) {
            //url, fileName
            String[] objectSplit = rawObject.split(",");
            File file = new File();
            if (objectSplit.length > 0) {
                file.url = objectSplit[0];
            }
            if (objectSplit.length > 1) {
                file.fileName = objectSplit[1];
            }
            return file;
        }

        /**
         * Returns null, not an empty list, for a null or empty array. Each element goes through
         * its toString; one that get rejects with JSONException is logged and skipped, so the list
         * can be shorter than the array.
         */
        public static List<File> parse(JSONArray jsonArray) {
            List<File> files = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                files = new LinkedList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        File file = parse(jsonArray.get(i).toString());
                        files.add(file);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return files;
        }
    }

    public static class Media implements Serializable {
        public String url;
        public int duration;

        /**
         * Compact form url,duration, for example "a.amr,12"; parse(String) reverses it.
         */
        public String toRawObject() {
            return url + "," + duration;
        }

        public static Media parse(String rawObject) {
            //url, duration
            String[] objectSplit = rawObject.split(",");
            Media media = new Media();
            // The first part is always taken as the url. duration stays 0 when there is no second
            // part and is otherwise converted by Convert.toInt.
            media.url = objectSplit[0];
            if (objectSplit.length > 1) {
                media.duration = Convert.toInt(objectSplit[1]);
            }
            return media;
        }

        /**
         * Same null-for-empty and skip-on-JSONException rules as File.parse(JSONArray).
         */
        public static List<Media> parse(JSONArray jsonArray) {
            List<Media> audios = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                audios = new LinkedList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Media media = parse(jsonArray.get(i).toString());
                        audios.add(media);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return audios;
        }
    }

    public static class Forward implements Serializable{
        public static final String FORWARD_TYPE_VOTE = "7";
        public static final String FORWARD_TYPE_ASK = "52";

        public String type;
        public int id;
        public String title;
        public String summary;
        public String url;
        public String urlEx;
        public String poster;
        public Attach attachs;

        /**
         * Builds the object form stored under the forward key. poster is written as author_avatar.
         * The nested Attach goes out as its own JSON text re-parsed into an object, so a cached
         * mJsonStr there is what gets written; a JSONException is logged and the attach key is
         * left out.
         */
        public JSONObject toRawObject() {
            JSONObject json = new JSONObject();
            JSONObjectExtensions.putOpt(json, "type", this.type);
            JSONObjectExtensions.putOpt(json, "id", this.id);
            JSONObjectExtensions.putOpt(json, "title", this.title);
            JSONObjectExtensions.putOpt(json, "summary", this.summary);
            JSONObjectExtensions.putOpt(json, "url", this.url);
            JSONObjectExtensions.putOpt(json, "urlEx", this.urlEx);
            JSONObjectExtensions.putOpt(json, "author_avatar", this.poster);
            if (this.attachs != null) {
                try {
                    JSONObject attachJson = new JSONObject(this.attachs.toJsonString());
                    JSONObjectExtensions.putOpt(json, "attach", attachJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        /**
         * Reverse of toRawObject. An absent type stays null through optString's null fallback,
         * while other absent strings become the empty string and an absent id becomes 0. A nested
         * attach object is filled through JsonMappingManager.fillModel.
         */
        public static Forward parse(JSONObject json) {
            Forward forward = new Forward();
            forward.type = json.optString("type", null);
            forward.id = json.optInt("id");
            forward.title = json.optString("title");
            forward.summary = json.optString("summary");
            forward.url = json.optString("url");
            forward.urlEx = json.optString("urlEx");
            forward.poster = json.optString("author_avatar");
            JSONObject attachsJsonObj = json.optJSONObject("attach");
            if (attachsJsonObj != null) {
                forward.attachs = new Attach();
                JsonMappingManager.fillModel(forward.attachs, attachsJsonObj);
            }
            return forward;
        }

        /**
         * Null for a null or empty array, otherwise one Forward per element, in order.
         */
        public static List<Forward> parse(JSONArray jsonArray) {
            List<Forward> forwards = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                forwards = new LinkedList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Forward forward = parse(jsonArray.optJSONObject(i));
                    forwards.add(forward);
                }
            }
            return forwards;
        }
    }

    public static class VoteInfo implements Serializable {

        public long voteId;
        public String answer;
        public List<Vote.Option> options;

        /**
         * voteId defaults to 0 and answer to the empty string when absent.
         * JsonMappingManager.fillModel fills each options element into a new Vote.Option, and
         * options stays null when the key is missing.
         */
        public static VoteInfo parse(JSONObject jsonObject) {
            VoteInfo voteInfo = new VoteInfo();
            voteInfo.voteId = jsonObject.optLong("voteId");
            voteInfo.answer = jsonObject.optString("answer");
            JSONArray optionsJson = jsonObject.optJSONArray("options");
            if (optionsJson != null) {
                voteInfo.options = new ArrayList<>(optionsJson.length());
                for (int i = 0; i < optionsJson.length(); i++) {
                    Vote.Option option = new Vote.Option();
                    JsonMappingManager.fillModel(option, optionsJson.optJSONObject(i));
                    voteInfo.options.add(option);
                }
            }
            return voteInfo;

        }

        /**
         * Null for a null or empty array, as in the other list parsers.
         */
        public static List<VoteInfo> parse(JSONArray jsonArray) {
            List<VoteInfo> voteInfos = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                voteInfos = new LinkedList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    VoteInfo voteInfo = parse(jsonArray.optJSONObject(i));
                    voteInfos.add(voteInfo);
                }
            }
            return voteInfos;
        }

        /**
         * Writes voteId and, only when there is at least one option, an options array of objects
         * with id, name, participateCount and isDeliver.
         */
        public JSONObject toRawObject() {
            JSONObject json = new JSONObject();

            JSONObjectExtensions.putOpt(json, "voteId", this.voteId);
            if (this.options != null && this.options.size() > 0) {
                JSONArray options = new JSONArray();
                JSONObjectExtensions.putOpt(json, "options", options);
                for (int i = 0; i < this.options.size(); i++) {
                    JSONObject optionJson = new JSONObject();
                    options.put(optionJson);
                    Vote.Option option = this.options.get(i);
                    JSONObjectExtensions.putOpt(optionJson, "id", option.id);
                    JSONObjectExtensions.putOpt(optionJson, "name", option.name);
                    JSONObjectExtensions.putOpt(optionJson, "participateCount", option.participateCount);
                    JSONObjectExtensions.putOpt(optionJson, "isDeliver", option.isDeliver);
                }
            }
            return json;
        }

        /**
         * Sums participateCount over the non-null options, so 3 and 5 give 8; the result is 0 when
         * options is null.
         */
        public int geParticipateCount() {
            int count = 0;
            if (this.options != null) {
                for (Vote.Option option : this.options) {
                    if (option != null) {
                        count += option.participateCount;
                    }
                }
            }
            return count;
        }
    }

    /**
     * All six attachment fields are JsonIgnore, so the generic mapping leaves them alone;
     * onAfterFillJsonModel or parseForJsonArray fills them, and toJsonString writes them.
     */
    @JsonIgnore
    public List<String> images;
    @JsonIgnore
    public List<File> files;
    @JsonIgnore
    public List<Media> audios;
    @JsonIgnore
    public List<Media> videos;
    @JsonIgnore
    public List<Forward> forwards;
    @JsonIgnore
    public VoteInfo vote;

    /**
     * Cached JSON text, null until a fill or the first toJsonString call sets it.
     */
    private String mJsonStr;

    /**
     * audio, video, file and forward are assigned even when their key is missing, which makes them
     * null. images and vote are set only when present, and images only when non-empty, so
     * otherwise they keep any earlier value. Image entries are read with optString, so a
     * non-string entry becomes its string form.
     */
    private void onAfterFillJsonModel(JSONObject rawObject) {
        JSONArray audiosJson = rawObject.optJSONArray("audio");
        this.audios = Media.parse(audiosJson);

        JSONArray videosJson = rawObject.optJSONArray("video");
        this.videos = Media.parse(videosJson);

        JSONArray filesJson = rawObject.optJSONArray("file");
        this.files = File.parse(filesJson);

        JSONArray imagesJson = rawObject.optJSONArray("image");
        if (imagesJson != null && imagesJson.length() > 0) {
            this.images = new LinkedList<>();
            for (int i = 0; i < imagesJson.length(); i++) {
                String imgUrl = imagesJson.optString(i);
                this.images.add(imgUrl);
            }
        }

        JSONArray forwardJson = rawObject.optJSONArray("forward");
        this.forwards = Forward.parse(forwardJson);

        JSONObject voteJson = rawObject.optJSONObject("vote");
        if (voteJson != null) {
            this.vote = VoteInfo.parse(voteJson);
        }

        // The input text becomes the cache, so toJsonString returns exactly what was read instead
        // of rebuilding it.
        this.mJsonStr = rawObject.toString();
    }


    /**
     * Keys are written only for non-empty lists, so an Attach with nothing set gives {}. The
     * result is cached and returned unchanged on later calls.
     */
    public String toJsonString() {
        if (this.mJsonStr == null) {
            JSONObject rawObject = new JSONObject();
            if (this.images != null && this.images.size() > 0) {
                JSONArray imagesJsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(rawObject, "image", imagesJsonArray);
                for (String img : this.images) {
                    imagesJsonArray.put(img);
                }
            }
            if (this.files != null && this.files.size() > 0) {
                JSONArray filesJsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(rawObject, "file", filesJsonArray);
                for (File file : this.files) {
                    filesJsonArray.put(file.toRawObject());
                }
            }
            if (this.audios != null && this.audios.size() > 0) {
                JSONArray audiosJsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(rawObject, "audio", audiosJsonArray);
                for (Media audio : this.audios) {
                    audiosJsonArray.put(audio.toRawObject());
                }
            }
            if (this.videos != null && this.videos.size() > 0) {
                JSONArray videosJsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(rawObject, "video", videosJsonArray);
                for (Media video : this.videos) {
                    videosJsonArray.put(video.toRawObject());
                }
            }
            if (this.forwards != null && this.forwards.size() > 0) {
                JSONArray forwardJsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(rawObject, "forward", forwardJsonArray);
                for (Forward f : this.forwards) {
                    forwardJsonArray.put(f.toRawObject());
                }
            }
            if (this.vote != null) {
                JSONObjectExtensions.putOpt(rawObject, "vote", this.vote.toRawObject());
            }
            this.mJsonStr = rawObject.toString();
        }
        return this.mJsonStr;
    }

    /**
     * Elements are objects tagged with attachType: 0 file, 1 image, 2 audio, 3 forward, 4 video.
     * optInt gives 0 when the tag is missing, so such an element counts as a file; other values
     * are ignored. Lists are created on first use, so a kind absent from the array stays null.
     * mJsonStr stays null, so a later toJsonString builds the compact form.
     */
    public static Attach parseForJsonArray(JSONArray jsonArray) {
        Attach attach = new Attach();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject elJson = jsonArray.optJSONObject(i);
            int attachType = elJson.optInt("attachType");
            if (attachType == 0) {//file
                if (attach.files == null) {
                    attach.files = new LinkedList<>();
                }
                File file = new File();
                attach.files.add(file);
                file.url = elJson.optString("url");
                file.fileName = elJson.optString("fileName");
            } else if (attachType == 1) {//image
                if (attach.images == null) {
                    attach.images = new LinkedList<>();
                }
                String url = elJson.optString("url");
                attach.images.add(url);
            } else if (attachType == 2) {//audio
                if (attach.audios == null) {
                    attach.audios = new LinkedList<>();
                }
                Media media = new Media();
                attach.audios.add(media);
                media.url = elJson.optString("url");
                media.duration = elJson.optInt("duration");
            } else if (attachType == 3) {//forward
                if (attach.forwards == null) {
                    attach.forwards = new LinkedList<>();
                }
                Forward forward = new Forward();
                attach.forwards.add(forward);
                forward.id = elJson.optInt("id");
                forward.type = elJson.optString("type");
                forward.title = elJson.optString("title");
                forward.summary = elJson.optString("summary");
                forward.url = elJson.optString("url");

                // In this form poster comes from the avatar of a nested author object, unlike
                // Forward.parse, which reads author_avatar; urlEx and attachs are not set here.
                JSONObject author = elJson.optJSONObject("author");
                if (author != null) {
                    forward.poster = author.optString("avatar");
                }
            } else if (attachType == 4) {//video
                if (attach.videos == null) {
                    attach.videos = new LinkedList<>();
                }
                Media media = new Media();
                attach.videos.add(media);
                media.url = elJson.optString("url");
                media.duration = elJson.optInt("duration");
            }
        }
        return attach;
    }
}
