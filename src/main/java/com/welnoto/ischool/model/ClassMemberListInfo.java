/*
 * Class roster of parent and student pairs, each with activation and invite flags, plus activation
 * counts.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class ClassMemberListInfo implements IJsonModel {
    @JsonList(itemType = ClassMember.class)
    public List<ClassMember> list; // 家长老师列表

    /**
     * These counts are taken from JSON as given and are not derived from list here, so they need
     * not match its size.
     */
    public int activatedCount; // 激活数量
    public int inactiveCount; // 未激活数量

    public static class ClassMember implements IJsonModel {

        public String parentName; // 家长名字
        public long studentId; // 学生id
        public String studentName;// 学生名字
        public long parentId; // 家长id
        public boolean isActivated; // 是否已经激活
        public boolean canInvite; // 是否能被邀请
    }
}
