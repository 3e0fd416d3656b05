/*
 * Models a titled menu section holding its items and a double order value. Each item carries
 * grade, subject and category codes and can test itself against a selected filter. isFold is
 * excluded from JSON, and the private hook onAfterFillJsonModel sets it to true, so a section
 * filled through that hook starts folded.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

@JsonCustomFill
public class NewMenuModel implements Serializable, IJsonModel {

    public String title;
    @JsonIgnore
    public boolean isFold;

    @JsonList(itemType = NewMenuItem.class)
    public List<NewMenuItem> list;

    public double order;

    public static class NewMenuItem implements Serializable, IJsonModel {
        public int id;
        public String title;
        public String url;
        public boolean showRed;
        public String icon;
        public int category;
        public int grade;
        public int subject;
        public long uid;

        /**
         * The alias is_edit names the key that sets this edit flag.
         */
        @JsonAlias("is_edit")
        public boolean canEdit;

        /**
         * Zero acts as a wildcard on both sides: a selection of 0 matches every item, and an item
         * grade of 0 matches every selection. For example, item grade 3 matches selection 0 or 3
         * but not 5.
         */
        public boolean matchGrade(int currentGrade) {
            if (currentGrade == 0) return true;
            if (grade == 0 || grade == currentGrade) return true;
            return false;
        }

        /**
         * Follows the same wildcard rule as matchGrade, applied to subject.
         */
        public boolean matchSubject(int currentSubject) {
            if (currentSubject == 0) return true;
            if (subject == 0 || subject == currentSubject) return true;
            return false;
        }

        /**
         * Follows the same wildcard rule as matchGrade, applied to category.
         */
        public boolean matchCategory(int currentCategory) {
            if (currentCategory == 0) return true;
            if (category == 0 || category == currentCategory) return true;
            return false;
        }
    }


    /**
     * Being private, this can be reached from outside the class only by reflection; it ignores the
     * JSON object and only sets the fold flag.
     */
    private void onAfterFillJsonModel(JSONObject jsonObject) {
        this.isFold = true;
    }


}
