/*
 * Plain data holder for one answer option of an interactive item: its id, text, count and
 * percentage as strings, a list of user ids, and a correctness flag.
 */
package com.welnoto.ischool.interactive.model;

import java.util.List;

public class InteractiveOption
{
    /**
     *  选项的ID
     */
    public String id;
    /**
     *  选项
     */
    public String val;
    /**
     * 此选项的用户个数,非id方式
     */
    public String count;
    /**
     * 此选项的百分比
     * 如:"77.778",返回的无%符号
     */
    public String percentage;
    public List<Long> uids;
    /**
     * 此选项是否是正确答案
     */
    public boolean isRight;
}
