/*
 * A face image set from JSON: a biopsy flag and, under "list", one entry per angle. Each entry
 * holds its current image and a history list, and each image carries a status and a timestamp.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class IdentifyImageList implements IJsonModel,Serializable {

        /**
         * Boxed, so it stays null rather than false when it is not filled.
         */
        public Boolean biopsy;

    @JsonAlias(value = { "list" })
    @JsonList(itemType = IdentifyImageModel.class)
        public List<IdentifyImageModel> imageModellist;

        public static class IdentifyImageModel implements IJsonModel ,Serializable{

            public int angle;
            public String angle_name;

            public ImageObject current;

            @JsonList(itemType = ImageObject.class)
            public List<ImageObject> history;

            public static class ImageObject implements IJsonModel,Serializable{
                public String image;
                public int status;
                public long ts;
            }


        }
 }
