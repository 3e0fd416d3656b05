/*
 * Adds the new avatar string to the NoviceTaskBase result fields.
 */
package com.welnoto.ischool.model;

public class SetAvatarResult extends NoviceTaskBase {
    public String avatar;
}
