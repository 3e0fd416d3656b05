/*
 * A class lookup result read from JSON and passed through Android Parcels by writing and then
 * reading its three fields.
 */
package com.welnoto.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

public class FindClassResultNew implements IJsonModel,Parcelable {

	public long groupid;

	@JsonAlias(value = { "alias" })
	public String className;

	@JsonAlias(value = { "school" })
	public String schoolName;

	public static final Creator<FindClassResultNew> CREATOR =new Creator<FindClassResultNew>(){

		//反序列化
		@Override
		public FindClassResultNew createFromParcel(Parcel source) {
			// Reads the fields in the same order writeToParcel writes them: groupid, then
			// schoolName, then className. Changing the order on only one side would swap the two
			// names.
			FindClassResultNew findClassResultNew = new FindClassResultNew();
			findClassResultNew.groupid = source.readLong();
			findClassResultNew.schoolName = source.readString();
			findClassResultNew.className = source.readString();
			return findClassResultNew;
		}

		@Override
		public FindClassResultNew[] newArray(int size) {
			return new FindClassResultNew[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	//序列化
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(groupid);
		dest.writeString(schoolName);
		dest.writeString(className);
	}
}
