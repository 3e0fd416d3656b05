/*
 * Honor selection data: a list of ads, and honor categories that each hold an id and a list of
 * Honor items.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class UserSelHonor implements IJsonModel{

    @JsonList(itemType = SignHomeAd.class)
    public List<SignHomeAd> adList;//广告列表

    @JsonList(itemType = HonorList.class)
    public List<HonorList> categoryList;

    /**
     * 广告
     */
    public static class SignHomeAd implements IJsonModel {
        /**
         * An ad entry: its id, image URL and target URI.
         */
        public long id;//广告id
        public String imgUrl;//广告图片
        public String targetUri;//跳转地址

    }

    /**
     * 头衔列表
     */
    public static class HonorList implements IJsonModel{
        public int id;

        @JsonList(itemType = Honor.class)
        public List<Honor> honurList;
    }

}
