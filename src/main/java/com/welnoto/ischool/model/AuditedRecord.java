/*
 * Adds the approval date, from approve_date, to the pending record fields.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.JsonAlias;

public class AuditedRecord extends AuditingRecord {
    /**
     * 审核时间
     */
    @JsonAlias(value = "approve_date")
    public String passDateString;
}
