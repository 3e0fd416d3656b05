/*
 * A NoviceTaskBase result that also records the points spent.
 */
package com.welnoto.ischool.model;

public class UserSignin extends NoviceTaskBase {

    public int expendSxPoints;// 消耗的点数

}
