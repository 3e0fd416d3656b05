/*
 * One discover service entry, parsed from JSON and stored in the database keyed by sid, which the
 * JSON supplies under "id".
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonIgnore;

@DbDataPrimaryKey("sid")
public class DiscoverServiceNew implements IJsonModel, IDbModel {

	@JsonAlias(value = { "id" })
	public long sid;
	public String title;
	public String subTitle;
	public String uri;
	public String image;
	public boolean isNew;
	/**
	 * Not read from JSON, so it stays 0 unless code sets it after parsing.
	 */
	@JsonIgnore
	public int groupNum;

	/**
	 * Prints every field, groupNum included, for logging.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DiscoverServiceNew{");
		sb.append("sid=").append(sid);
		sb.append(", title='").append(title).append('\'');
		sb.append(", subTitle='").append(subTitle).append('\'');
		sb.append(", uri='").append(uri).append('\'');
		sb.append(", image='").append(image).append('\'');
		sb.append(", isNew=").append(isNew);
		sb.append(", groupNum=").append(groupNum);
		sb.append('}');
		return sb.toString();
	}
}
