/*
 * A wrapper that holds a single UserTaskAward object.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class NoviceTaskBase implements IJsonModel {

    public UserTaskAward userTaskAward;
}
