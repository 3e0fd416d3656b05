/*
 * Pairs a grade level name with a count, parsed from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class ScoreLevelSummary implements IJsonModel{
    public String name;
    public int count;
}
