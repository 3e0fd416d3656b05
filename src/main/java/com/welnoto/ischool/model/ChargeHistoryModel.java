/*
 * Paged recharge history: a total record count plus items that each hold start, end and recharge
 * date strings.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class ChargeHistoryModel implements IJsonModel, Serializable {
	public int totalRecordCount;

	/**
	 * Filled from the JSON key list; itemType supplies the element class that the erased generic
	 * type cannot give at run time.
	 */
	@JsonList(itemType = ChargeHistoryItem.class)
	@JsonAlias(value = "list")
	public List<ChargeHistoryItem> list;

	public static class ChargeHistoryItem implements IJsonModel, Serializable {
		public String rechargeStart;
		public String rechargeEnd;
		public String rechargeDate;
	}

}
