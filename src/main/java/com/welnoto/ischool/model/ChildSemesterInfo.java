/*
 * Pairs a child's id with that child's SemesterInfo list parsed from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class ChildSemesterInfo implements IJsonModel{
	
	@JsonList(itemType=SemesterInfo.class)
	public List<SemesterInfo> semesters;
	
	public long childId;
	
}
