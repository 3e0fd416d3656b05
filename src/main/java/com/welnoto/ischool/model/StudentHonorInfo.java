/*
 * Holds a student with honor counts and an isMyChild flag, parsed from JSON.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class StudentHonorInfo implements IJsonModel {
    public UserBase student;
    public int honorCount;
    public int receiveHonorCount;
    public int cmHonorCount;
    public boolean isMyChild;
}
