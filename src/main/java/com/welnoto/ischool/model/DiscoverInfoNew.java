/*
 * Holds the discover page data: banner, ad and service-group lists read from their JSON keys, plus
 * a hook that numbers the ads from the raw JSONObject.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

import org.json.JSONObject;

@JsonCustomFill
public class DiscoverInfoNew implements IJsonModel {

	@JsonAlias(value = "banners")
	@JsonList(itemType = Banner.class)
	public List<Banner> bannerAds;

	@JsonAlias(value = "ads")
	@JsonList(itemType = DiscoverAd.class)
	public List<DiscoverAd> discoverAds;

	@JsonAlias(value = "serviceGroups")
	@JsonList(itemType = DiscoverServiceNew.class)
	public List<DiscoverServiceNew> serviceGroups;

	/**
	 * Does nothing when discoverAds is null; otherwise indexes 0 and 1 get adNum 1, indexes 2 and
	 * 3 get 2, and index 4 gets 3.
	 */
	private void onAfterFillJsonModel(JSONObject jo) {
		if (discoverAds != null) {
			for (int i = 0; i < discoverAds.size(); i++) {
				discoverAds.get(i).adNum = i / 2 + 1; // 每两条广告共用一个位置序号
			}
		}
	}
}
