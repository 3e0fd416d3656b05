/*
 * Holds sign-in history by month, each month with its day numbers and a count, plus one integer
 * list; JsonList gives the mapper each list's item type.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class SigninRecord implements IJsonModel {
    @JsonList(itemType = MonthInfo.class)
    public List<MonthInfo> monthList;
    @JsonList(itemType = Integer.class)
    public List<Integer> rsigninExpendSxPoints;

    public static class MonthInfo implements IJsonModel {
        public String month;
        public int rsigninCount;

        @JsonList(itemType = Integer.class)
        public List<Integer> signinDayList;
    }
}
