/*
 * One visit record: the visiting User, the visit time as a long, and VIP and VIPP flags with their
 * levels.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

public class Visitor implements IJsonModel {

    /**
     * 拜访者
     */
    public User visitor;

    /**
     * 拜访时间
     */
    public long visitTime;

    public boolean isVip;

    public boolean isVipp;

    public int vipLevel;

    public int vippLevel;
}
