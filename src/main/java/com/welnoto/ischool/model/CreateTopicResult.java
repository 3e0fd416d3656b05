/*
 * Adds the new topic's id to the fields inherited from NoviceTaskBase.
 */
package com.welnoto.ischool.model;

public class CreateTopicResult extends NoviceTaskBase {
    public long topicid;
}
