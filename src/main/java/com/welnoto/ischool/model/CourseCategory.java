/*
 * Course category with id and name, usable as a JSON model, as Java Serializable and as Android
 * Parcelable.
 */
package com.welnoto.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 课程分类的实体类
 */
public class CourseCategory implements IJsonModel, Serializable, Parcelable {


    /**
     * 课程分类
     */
    public int id;

    /**
     * 分类名字
     */
    public String name;


    /**
     * Reads id then name, the same order writeToParcel writes them. For example, id 3 with name
     * "Art" is written as int 3 then string "Art" and read back the same way. Changing one order
     * without the other breaks the round trip.
     */
    public static final Creator<CourseCategory> CREATOR = new Creator<CourseCategory>() {
        @Override
        public CourseCategory createFromParcel(Parcel in) {
            CourseCategory category = new CourseCategory();
            category.id = in.readInt();
            category.name = in.readString();
            return category;
        }

        @Override
        public CourseCategory[] newArray(int size) {
            return new CourseCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
