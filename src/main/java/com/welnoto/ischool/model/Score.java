/*
 * One student's score entry with uid, numeric score, sign flag and student. grade is excluded from
 * JSON and is set only through the four-argument constructor or by direct assignment.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

public class Score implements IJsonModel, Serializable {

	public long uid;

	public double score;

	public boolean isSign;

	public UserBase student;

	@JsonIgnore
	public String grade;

	/**
	 * Leaves every field at its default value.
	 */
	public Score() {
	}

	/**
	 * Does not set isSign, which stays false.
	 */
	public Score (long uid, double score, String grade, UserBase student) {
		this.uid = uid;
		this.score = score;
		this.grade = grade;
		this.student = student;
	}

	@Override
	public String toString() {
		return "Score{" +
				"uid=" + uid +
				", student=" + student +
				", score=" + score +
				", isSign=" + isSign +
				", grade='" + grade + '\'' +
				'}';
	}
}
