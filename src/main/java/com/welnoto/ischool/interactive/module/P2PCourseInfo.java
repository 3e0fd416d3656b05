/*
 * Plain IJsonModel carrying a course id plus master and slave UUID strings.
 */
package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.net.json.IJsonModel;

public class P2PCourseInfo implements IJsonModel {
    public String id;
    public String master_uuid;
    public String slave_uuid;
}
