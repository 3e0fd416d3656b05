/*
 * Adds the new vote's id to the fields inherited from NoviceTaskBase.
 */
package com.welnoto.ischool.model;

public class CreateVoteResult extends NoviceTaskBase {

    public long id;
}
