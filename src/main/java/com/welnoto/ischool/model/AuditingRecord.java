/*
 * Approval request parsed from JSON, with snake_case keys aliased onto the fields. It holds the
 * applicant, whether the current user may audit, the apply date and the auditors. Each auditor's
 * verdict text is turned into a boolean after filling.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;

import java.util.List;

import org.json.JSONObject;

public class AuditingRecord implements IJsonModel {
    /**
     * 接口返回的专用主键
     */
    public long id;

    /**
     * 请求申请名字
     */
    public String realName;

    /**
     * 请求申请头像
     */
    @JsonAlias(value = "avatar")
    public String icon;

    /**
     * 是否可以审核
     */
    @JsonAlias(value = "is_activity")
    public boolean canAudit;

    /**
     * 审核者列表
     */
    @JsonList(itemType = AuditUser.class)
    @JsonAlias(value = "auditors")
    public List<AuditUser> auditUserList;
    /**
     * 申请时间
     */
    @JsonAlias(value = "apply_date")
    public String requestDateString;

    @JsonCustomFill
    public static class AuditUser implements IJsonModel {
        /**
         * 审核者名字
         */
        public String realName;
        /**
         * 审核结果是否为同意
         */
        @JsonIgnore
        public boolean isAgree;

        @SuppressWarnings("unused")
        private void onAfterFillJsonModel(JSONObject jo) {
            // Exact, case-sensitive match. Only "agree" gives true; a missing result (read as an
            // empty string) or any other value, such as "Agree", gives false.
            String result = jo.optString("result");
            if ("agree".equals(result)) {
                isAgree = true;
            } else {
                isAgree = false;
            }
        }

    }
}
