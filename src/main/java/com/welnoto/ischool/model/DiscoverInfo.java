/*
 * Groups discover services, banner ads and a URL read from the JSON key gfind.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.JsonAlias;

import java.util.List;

public class DiscoverInfo {

	public List<DiscoverService> services;
	
	public List<Ad> bannerAds;

	@JsonAlias(value="gfind")
	public String gfindUrl;
}
