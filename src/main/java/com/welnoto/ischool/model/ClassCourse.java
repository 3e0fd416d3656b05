/*
 * Course summary with time range, category, status, counts, poster and owner, filled from JSON and
 * Serializable.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class ClassCourse implements IJsonModel, Serializable {

    /**
     * Fixed so stored instances keep matching while it stays unchanged. Serializing a course also
     * serializes its categoryInfo and ownerUser.
     */
    private static final long serialVersionUID = 7125564049431271725L;

    /**
     * 课程id
     */
    public long id;

    /**
     * 标题
     */
    public String name;

    /**
     * 开始时间
     */
    public long startTime;

    /**
     * 结束时间
     */
    public long endTime;

    /**
     * 课程简介
     */
    public String intro;

    /**
     * 课程分类
     */
    public CourseCategory categoryInfo;

    /**
     * 课程状态（1已通过，3未通过，4已邀请）
     */
    public int state;

    /**
     * 课程参与人数
     */
    public int participateCount;

    /**
     * 文章总数
     */
    public int articleCount;

    /**
     * 海报地址
     */
    public String posterUrl;

    public User ownerUser;

}
