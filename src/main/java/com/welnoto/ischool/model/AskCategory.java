/*
 * Category with an id and a name; it can be carried as JSON, through Java serialization or in an
 * Android Parcel.
 */
package com.welnoto.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class AskCategory implements IJsonModel, Serializable, Parcelable {
    public int id;
    public String name;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back in the exact order writeToParcel writes, int id then string name; changing one
     * side without the other mixes up the fields.
     */
    public static final Parcelable.Creator<AskCategory> CREATOR = new Parcelable.Creator<AskCategory>() {
        public AskCategory createFromParcel(Parcel source) {
            AskCategory category = new AskCategory();
            category.id = source.readInt();
            category.name = source.readString();
            return category;
        }

        public AskCategory[] newArray(int size) {
            return new AskCategory[size];
        }
    };
}
