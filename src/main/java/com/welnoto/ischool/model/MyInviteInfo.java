/*
 * Holds summary counts for a user's invitations (rewards, passes, invites) plus the list of
 * individual invite records.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

public class MyInviteInfo implements IJsonModel {

    public long totalRewardCount;

    public long passCount;

    public long inviteCount;

    /**
     * The element type is given explicitly because erasure drops it from the List type.
     */
    @JsonList(itemType = InviteInfo.class)
    public List<InviteInfo> inviteList;

    /**
     * A single invite: its id, the invited user, invite time, a received flag and an int progress
     * value.
     */
    public static class InviteInfo implements IJsonModel {
        public int id;

        public UserBase inviteUser;

        public long inviteTime;

        public boolean isReceived;

        public int progress;

    }


}
