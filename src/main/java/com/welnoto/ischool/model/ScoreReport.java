/*
 * Models one score report parsed from JSON; a custom fill step gathers its basic information into
 * a ScoreBasicReport. onAfterFillJsonModel builds reportInfo from a nested reportInfo object, or
 * from the report's own top-level keys when that object is absent. isDataIntegrity checks a report
 * and shows a warning toast for each missing part.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学业成绩单的模型类
 */
@JsonCustomFill
public class ScoreReport implements IJsonModel, Serializable {
    public long id;                  //学业成绩单ID
    /**
     * Left out of automatic mapping; onAfterFillJsonModel fills it by hand.
     */
    @JsonIgnore
    public ScoreBasicReport reportInfo;
    public long createTs;            //成绩单创建的时间戳
    public UserBase ownerUser;       //拥有者

    //成绩单的子成绩信息
    @JsonList(itemType = Score.class)
    public List<Score> scores;

    //班级id
    public long classId;
    //学业成绩单档案url
    public String schoolArchieveUrl;

    /**
     * Fills reportInfo only while it is still null, so a value already set is kept. The same keys
     * are read from the nested object when it exists and from the top level otherwise. org.json's
     * opt getters give empty strings and zeros for missing keys. levels stays null when levelDef
     * is absent, and isDataIntegrity then rejects the report.
     */
    private void onAfterFillJsonModel(JSONObject jsonModel) {
        if (reportInfo == null) {
            reportInfo = new ScoreBasicReport();
            if (jsonModel.optJSONObject("reportInfo") != null) {
                JSONObject obj = jsonModel.optJSONObject("reportInfo");

                // The nested object's id, when present, is the report's id.
                if (obj.has("id")) {
                    this.id = obj.optLong("id");
                }
                reportInfo.name = obj.optString("name");
                reportInfo.maxScore = obj.optInt("maxScore");
                reportInfo.date = obj.optLong("date");
                reportInfo.courseType = obj.optInt("courseType");
                reportInfo.testType = obj.optInt("testType");
                JSONArray levelDef = obj.optJSONArray("levelDef");
                if (levelDef != null) {
                    reportInfo.levels = JsonMappingManager.getModelListByJsonArray(ScoreBasicReport.ScoreLevel.class, levelDef);
                }

                reportInfo.joinAnaly = obj.optString("joinAnaly");
            } else {
                reportInfo.name = jsonModel.optString("name");
                reportInfo.maxScore = jsonModel.optInt("maxScore");
                reportInfo.date = jsonModel.optLong("date");
                reportInfo.courseType = jsonModel.optInt("courseType");
                reportInfo.testType = jsonModel.optInt("testType");
                JSONArray levelDef = jsonModel.optJSONArray("levelDef");
                if (levelDef != null) {
                    reportInfo.levels = JsonMappingManager.getModelListByJsonArray(ScoreBasicReport.ScoreLevel.class, levelDef);
                }

                reportInfo.joinAnaly = jsonModel.optString("joinAnaly");
            }
        }
    }

    @Override
    public String toString() {
        return "ScoreReport{" +
                "id=" + id +
                ", reportInfo=" + reportInfo +
                ", createTs=" + createTs +
                ", ownerUser=" + ownerUser +
                ", scores=" + scores +
                '}';
    }

    /**
     * Returns true only when the report, its scores, its reportInfo and its levels are all present
     * and there are exactly five levels. The scores check does not stop the reportInfo checks, so
     * a report lacking both shows two warnings; a null report shows one.
     */
    public static boolean isDataIntegrity(ScoreReport scoreReport) {
        boolean ret = false;

        if (scoreReport == null) {
            ToastyUtil.showWarning("成绩单信息数据不完整");
        } else {
            ret = true;

            if(scoreReport.scores == null){
                ToastyUtil.showWarning("成绩单分数信息数据不完整");
                ret = false;
            }

            ScoreBasicReport reportInfo = scoreReport.reportInfo;
            if (reportInfo == null) {
                ToastyUtil.showWarning("成绩单基本信息数据不完整");
                ret = false;
            } else if (reportInfo.levels == null) {
                ToastyUtil.showWarning("成绩单分数等级信息数据不完整");
                ret = false;
            } else if (scoreReport.reportInfo.levels.size() != 5) {
                ToastyUtil.showWarning("成绩单分数等级数量规定不正确");
                ret = false;
            }
        }

        return ret;
    }
}
