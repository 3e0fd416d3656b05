/*
 * Holds a score report's basic fields as parsed from JSON. Static helpers turn scores into grade
 * names, turn course and test codes into display strings and back, and build option lists. A grade
 * comes either from the report's own level table, where the first matching level wins, or from
 * fixed percentage bands of the full mark. Display strings are looked up through ResourceHelper by
 * resource id. The name-to-code methods compare a name against those same strings, so a name taken
 * from getTestSubject, getTestType or getDataType maps back to its code.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.R;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.util.ResourceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 成绩单基本信息的模型类
 */
public class ScoreBasicReport implements IJsonModel, Serializable {
    public String name; //成绩单名称
    public int maxScore; //卷面总分数
    public long date;//考试日期
    /**
     * Holds a COURSE_TYPE_* code, or 0 from getyCourseTypeByName for the no-limit entry;
     * courseTypeToString shows any unlisted value with the course__1 string.
     */
    public int courseType; //考试科目类型
    public int testType;  //考试类型
    /**
     * Read from the JSON key levelDef; ScoreReport fills it only when levelDef is present, leaving
     * it null otherwise, and isDataIntegrity accepts exactly five entries.
     */
    @JsonList(itemType = ScoreLevel.class)
    @JsonAlias("levelDef")
    public List<ScoreLevel> levels; //成绩等级信息
    /**
     * Filled by ScoreReport with optString, so a missing joinAnaly key gives an empty string
     * rather than null.
     */
    public String joinAnaly;

    /**
     * Scans levels in list order and returns the name of the first level the score falls in, so
     * overlapping levels resolve to the earlier one. An empty list gives "-" and a null list
     * throws NullPointerException. Example: with [A: min 90, max -1] and [B: min 80, max 89], a
     * score of 85 fails A and matches B, giving "B".
     */
    public static String getScoreName(double score, List<ScoreLevel> levels) {
        for (ScoreLevel level : levels) {
            // Open top: only the lower bound counts, and it is inclusive; a level with both bounds
            // at -1 lands here and matches any score of -1 or more.
            if (level.max == -1) {
                if (score >= level.min) {
                    return level.name;
                }
            } else if (level.min == -1) {
                if (score < level.max) {
                    return level.name;
                }
            } else {
                // Closed band: both bounds are inclusive.
                if (level.min <= score && score <= level.max) {
                    return level.name;
                }
            }
        }

        return "-";
    }

    /**
     * Grades by fixed fractions of maxScore: 90% or more gives A, 80% B, 70% C, 60% D, and below
     * 60% gives F. Example: with maxScore 120, a score of 100 fails 108 but passes 96, giving "B".
     * With maxScore 0 every threshold is 0, so any non-negative score gives "A".
     */
    public static String getScoreName(int maxScore, double score) {
        if (score >= maxScore * 0.9) {
            return "A";
        } else if (score >= maxScore * 0.8) {
            return "B";
        } else if (score >= maxScore * 0.7) {
            return "C";
        } else if (score >= maxScore * 0.6) {
            return "D";
        } else if (score < maxScore * 0.6) {
            return "F";
        } else {
            // Reached only for a NaN score, since every comparison with NaN is false.
            return "-";
        }
    }

    public static final int COURSE_TYPE_OTHER = -1;
    public static final int COURSE_TYPE_MATH = 1;         //数学
    public static final int COURSE_TYPE_CHINESE = 2;      //语文
    public static final int COURSE_TYPE_ENGLISH = 3;      //英语
    public static final int COURSE_TYPE_HISTORY = 4;      //历史
    public static final int COURSE_TYPE_GEOGRAPHY = 5;    //地理
    public static final int COURSE_TYPE_POLITICS = 6;     //政治
    public static final int COURSE_TYPE_SPORTS = 7;       //体育
    public static final int COURSE_TYPE_THOUGHT = 8;      //品德
    public static final int COURSE_TYPE_MUSIC = 9;        //音乐
    public static final int COURSE_TYPE_ART = 10;         //美术
    public static final int COURSE_TYPE_INFORMATION = 11; //信息学
    public static final int COURSE_TYPE_PHYSICS = 12;     //物理
    public static final int COURSE_TYPE_CHEMISTRY = 13;   //化学
    public static final int COURSE_TYPE_BIOLOGY = 14;     //生物

    /**
     * Maps a course code to its display string, one resource id per code; -1 and any unknown code
     * fall to the default.
     */
    public static String courseTypeToString(int type) {
        switch (type) {
            case COURSE_TYPE_MATH:
                return ResourceHelper.getString(R.string.course_1);
            case COURSE_TYPE_CHINESE:
                return ResourceHelper.getString(R.string.course_2);
            case COURSE_TYPE_ENGLISH:
                return ResourceHelper.getString(R.string.course_3);
            case COURSE_TYPE_HISTORY:
                return ResourceHelper.getString(R.string.course_4);
            case COURSE_TYPE_GEOGRAPHY:
                return ResourceHelper.getString(R.string.course_5);
            case COURSE_TYPE_POLITICS:
                return ResourceHelper.getString(R.string.course_6);
            case COURSE_TYPE_SPORTS:
                return ResourceHelper.getString(R.string.course_7);
            case COURSE_TYPE_THOUGHT:
                return ResourceHelper.getString(R.string.course_8);
            case COURSE_TYPE_MUSIC:
                return ResourceHelper.getString(R.string.course_9);
            case COURSE_TYPE_ART:
                return ResourceHelper.getString(R.string.course_10);
            case COURSE_TYPE_INFORMATION:
                return ResourceHelper.getString(R.string.course_11);
            case COURSE_TYPE_PHYSICS:
                return ResourceHelper.getString(R.string.course_12);
            case COURSE_TYPE_CHEMISTRY:
                return ResourceHelper.getString(R.string.course_13);
            case COURSE_TYPE_BIOLOGY:
                return ResourceHelper.getString(R.string.course_14);
            default:
                return ResourceHelper.getString(R.string.course__1);
        }
    }

    public static final int TEST_TYPE_OTHER = -1;
    public static final int TEST_TYPE_MONTHLY = 1;    //月考
    public static final int TEST_TYPE_MIDTERM = 2;    //期中考试
    public static final int TEST_TYPE_FINAL = 3;      //期末考试
    public static final int TEST_TYPE_UNIT = 4;       //单元测试
    public static final int TEST_TYPE_SIMULATE = 5;   //模拟考试

    /**
     * Same scheme for test codes; the default branch covers -1 and unknown values.
     */
    public static String testTypeToString(int type) {
        switch (type) {
            case TEST_TYPE_MONTHLY:
                return ResourceHelper.getString(R.string.text_1);
            case TEST_TYPE_MIDTERM:
                return ResourceHelper.getString(R.string.text_2);
            case TEST_TYPE_FINAL:
                return ResourceHelper.getString(R.string.text_3);
            case TEST_TYPE_UNIT:
                return ResourceHelper.getString(R.string.text_4);
            case TEST_TYPE_SIMULATE:
                return ResourceHelper.getString(R.string.text_5);
            default:
                return ResourceHelper.getString(R.string.text__1);
        }
    }

    //科目
    public static int getyCourseTypeByName(String name) {
        // Inverse of courseTypeToString: compares name with each resource string in turn and
        // returns the code of the first one equal to it. The no-limit entry maps to 0, which has
        // no COURSE_TYPE constant and equals ScoreReportFilterType.TYPE_COURSE_NO_LIMIT. A null
        // name throws NullPointerException.
        if(name.equals(ResourceHelper.getString(R.string.course_none))) {
            return 0;
        }else if(name.equals(ResourceHelper.getString(R.string.course_1))) {
            return COURSE_TYPE_MATH;
        }else if(name.equals(ResourceHelper.getString(R.string.course_2))) {
            return COURSE_TYPE_CHINESE;
        }else if(name.equals(ResourceHelper.getString(R.string.course_3))) {
            return COURSE_TYPE_ENGLISH;
        }else if(name.equals(ResourceHelper.getString(R.string.course_4))) {
            return COURSE_TYPE_HISTORY;
        }else if(name.equals(ResourceHelper.getString(R.string.course_5))) {
            return COURSE_TYPE_GEOGRAPHY;
        }else if(name.equals(ResourceHelper.getString(R.string.course_6))) {
            return COURSE_TYPE_POLITICS;
        }else if(name.equals(ResourceHelper.getString(R.string.course_7))) {
            return COURSE_TYPE_SPORTS;
        }else if(name.equals(ResourceHelper.getString(R.string.course_8))) {
            return COURSE_TYPE_THOUGHT;
        }else if(name.equals(ResourceHelper.getString(R.string.course_9))) {
            return COURSE_TYPE_MUSIC;
        }else if(name.equals(ResourceHelper.getString(R.string.course_10))) {
            return COURSE_TYPE_ART;
        }else if(name.equals(ResourceHelper.getString(R.string.course_11))) {
            return COURSE_TYPE_INFORMATION;
        }else if(name.equals(ResourceHelper.getString(R.string.course_12))) {
            return COURSE_TYPE_PHYSICS;
        }else if(name.equals(ResourceHelper.getString(R.string.course_13))) {
            return COURSE_TYPE_CHEMISTRY;
        }else if(name.equals(ResourceHelper.getString(R.string.course_14))) {
            return COURSE_TYPE_BIOLOGY;
        }else if(name.equals(ResourceHelper.getString(R.string.course__1))) {
            return COURSE_TYPE_OTHER;
        }
        // Unmatched names fall back to OTHER, the same result as an explicit course__1 match.
        return COURSE_TYPE_OTHER;
    }

    //类型
    public static int getyTestTypeByName(String name){
        // Same scheme for tests: text_none gives 0, and unknown names give TEST_TYPE_OTHER.
        if(name.equals(ResourceHelper.getString(R.string.text_none))) {
            return 0;
        }else if(name.equals(ResourceHelper.getString(R.string.text_1))) {
            return TEST_TYPE_MONTHLY;
        }else if(name.equals(ResourceHelper.getString(R.string.text_2))) {
            return TEST_TYPE_MIDTERM;
        }else if(name.equals(ResourceHelper.getString(R.string.text_3))) {
            return TEST_TYPE_FINAL;
        }else if(name.equals(ResourceHelper.getString(R.string.text_4))) {
            return TEST_TYPE_UNIT;
        }else if(name.equals(ResourceHelper.getString(R.string.text_5))) {
            return TEST_TYPE_SIMULATE;
        }else if(name.equals(ResourceHelper.getString(R.string.text__1))) {
            return TEST_TYPE_OTHER;
        }
        return TEST_TYPE_OTHER;
    }

    /**
     * Date filter codes returned by getyDataTypeByName; their values equal ScoreReportFilterType's
     * TYPE_TIME_* constants.
     */
    public static final int DATE_NONE = 0; //不限
    public static final int DATE_NEW = 1;  //最新
    public static final int DATE_OLD = 2;  //最早
    public static final int DATE_MONTH = 3;

    //时间
    public static int getyDataTypeByName(String name) {
        // Maps data_none and data_1 to data_3 to the codes 0 to 3; any other name gives DATE_NONE
        // instead of an error.
        if(name.equals(ResourceHelper.getString(R.string.data_none))) {
            return DATE_NONE;
        }else if(name.equals(ResourceHelper.getString(R.string.data_1))) {
            return DATE_NEW;
        }else if(name.equals(ResourceHelper.getString(R.string.data_2))) {
            return DATE_OLD;
        }else if(name.equals(ResourceHelper.getString(R.string.data_3))) {
            return DATE_MONTH;
        }
        return DATE_NONE;
    }

    /**
     * Builds a new list on each call, with course_1 to course_14 in code order and course__1 last,
     * so position i holds the name for code i+1. Because positions are offset from the codes, a
     * chosen entry converts back through getyCourseTypeByName, not by index.
     */
    public static List<String> getTestSubject(){
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.course_1));
        list.add(ResourceHelper.getString(R.string.course_2));
        list.add(ResourceHelper.getString(R.string.course_3));
        list.add(ResourceHelper.getString(R.string.course_4));
        list.add(ResourceHelper.getString(R.string.course_5));
        list.add(ResourceHelper.getString(R.string.course_6));
        list.add(ResourceHelper.getString(R.string.course_7));
        list.add(ResourceHelper.getString(R.string.course_8));
        list.add(ResourceHelper.getString(R.string.course_9));
        list.add(ResourceHelper.getString(R.string.course_10));
        list.add(ResourceHelper.getString(R.string.course_11));
        list.add(ResourceHelper.getString(R.string.course_12));
        list.add(ResourceHelper.getString(R.string.course_13));
        list.add(ResourceHelper.getString(R.string.course_14));
        list.add(ResourceHelper.getString(R.string.course__1));
        return list;
    }
    /**
     * Same layout for tests: text_1 to text_5 at index code-1, then text__1 last.
     */
    public static List<String> getTestType(){
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.text_1));
        list.add(ResourceHelper.getString(R.string.text_2));
        list.add(ResourceHelper.getString(R.string.text_3));
        list.add(ResourceHelper.getString(R.string.text_4));
        list.add(ResourceHelper.getString(R.string.text_5));
        list.add(ResourceHelper.getString(R.string.text__1));
        return list;
    }

    //多一个不限
    public static List<String> getTestSubjectHasNone(){
        // Appends course_none to the fresh list from getTestSubject, so the no-limit entry comes
        // last and the other positions stay unchanged.
        List<String> list = getTestSubject();
        list.add(ResourceHelper.getString(R.string.course_none));
        return list;
    }
    public static List<String> getTestTypeHasNone(){
        // Same for tests, with text_none appended last.
        List<String> list = getTestType();
        list.add(ResourceHelper.getString(R.string.text_none));
        return list;
    }
    /**
     * Lists data_1 to data_3 and then data_none; unlike the course and test lists, the no-limit
     * entry is always included here.
     */
    public static List<String> getDataType(){
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.data_1));
        list.add(ResourceHelper.getString(R.string.data_2));
        list.add(ResourceHelper.getString(R.string.data_3));
        list.add(ResourceHelper.getString(R.string.data_none));
        return list;
    }
    @Override
    public String toString() {
        return "ScoreBasicReport{" +
                "name='" + name + '\'' +
                ", maxScore=" + maxScore +
                ", date=" + date +
                ", courseType=" + courseType +
                ", testType=" + testType +
                ", levels=" + levels +
                ", joinAnaly='" + joinAnaly + '\'' +
                '}';
    }

    /**
     * One grade band: a name with bounds min and max, where -1 marks an open end as getScoreName
     * reads it.
     */
    public static class ScoreLevel implements IJsonModel, Serializable {
        public String name;
        public int max;
        public int min;
    }
}
