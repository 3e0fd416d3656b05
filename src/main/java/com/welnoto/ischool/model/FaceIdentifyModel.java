/*
 * A face identification reply: an error code and text, a timestamp, and a list of matched uids
 * with their similarity and face area.
 */
package com.welnoto.ischool.model;

import java.io.Serializable;
import java.util.List;

public class FaceIdentifyModel implements Serializable {

    public int errno;
    public String error;
    public long ts;

    public List<ItemBean> list;

    public static class ItemBean implements Serializable{
        public long uid;
        public int similarity;
        public double face_area;
    }
}
