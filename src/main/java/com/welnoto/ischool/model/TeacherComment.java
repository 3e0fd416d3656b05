/*
 * A teacher's comment: its text, a timestamp string read from "created_at", and the teacher User
 * read from "teacher_info".
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

/**
 * 老师点评
 */
public class TeacherComment implements IJsonModel {
    public String content;
    @JsonAlias("created_at")
    public String ts;
    @JsonAlias("teacher_info")
    public User teacher;

}
