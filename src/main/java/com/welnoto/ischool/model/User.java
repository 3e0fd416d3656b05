/*
 * A full user profile built on UserBase and filled from JSON. onAfterFillJsonModel then reshapes
 * some keys: it stores the groups array as raw JSON text in groupsIdentity, reads the city from a
 * nested object, sets activated from a state bit, and rewrites icon through AttachHelper. getGroup
 * later parses groupsIdentity by the groupId, memberType and nickName keys.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.util.AttachHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DbDataPrimaryKey("uid")
@JsonCustomFill
public class User extends UserBase {
    public static final int USER_IDENTITY_UNKNOWN = 0;
    public static final int USER_IDENTITY_PARENT = 1;
    public static final int USER_IDENTITY_TEACHER = 2;
    private static final long serialVersionUID = -3480692397535497295L;
    public String mobile;
    @JsonAlias("sign")
    public String signature;
    @JsonAlias("brithday")
    public Date birthday = new Date(70,0,1);
    @JsonIgnore
    public int cityId;
    @JsonAlias("cityname,cityName")
    public String cityName;
    public boolean activated;
    @DbIgnore
    public boolean activatedNotice;
    @JsonIgnore
    public int userType;
    @JsonIgnore
    public int userOrigin=0;
    @JsonIgnore
    public String groupsIdentity;
    //    学校id
    public String maxClass;


    public boolean isVip;

    public boolean isVipp;

    public int vipLevel;

    public int vippLevel;

    private void onAfterFillJsonModel(JSONObject modelJson){
        JSONArray groupsIdentityArray = modelJson.optJSONArray("groups");
        // An absent or empty groups array leaves groupsIdentity unchanged.
        if (groupsIdentityArray!=null&&groupsIdentityArray.length()>0)
            groupsIdentity=groupsIdentityArray.toString();
        JSONObject city = modelJson.optJSONObject("city");
        if (city!=null){
            cityId= city.optInt("id");
            cityName= city.optString("name");
        }

        // 状态位 2 表示已激活
        if (modelJson.has("state")){
            // Only bit 2 counts. State 3 gives 3 & 2 = 2, so activated; state 1 gives 0, so not
            // activated. Without a state key, activated keeps its mapped value.
            activated = (modelJson.optInt("state")&2)==2;

        }

        // Always overwrites icon. When avatar is missing, the helper gets an empty string.
        icon = AttachHelper.getLogo3Url(modelJson.optString("avatar"));
    }

    /**
     * Scans the groupsIdentity text for the first entry whose groupId equals gid. For example, gid
     * 5 matches {"groupId":5,...} and copies its memberType and nickName. With no match, or text
     * that fails to parse, it returns a Group with none of these fields set; a JSONException is
     * printed, not thrown.
     */
    public static Group getGroup(String groupsIdentity,long gid) {
        Group group = new Group();
        try {
            JSONArray jobj = new JSONArray(groupsIdentity);
            for (int i=0;i < jobj.length();i++) {
                long groupId = jobj.optJSONObject(i).optLong("groupId");
                int memberType=jobj.optJSONObject(i).optInt("memberType");
                String nickName=jobj.optJSONObject(i).optString("nickName");
                if (gid == groupId) {
                    group.gid=groupId;
                    group.memberType=memberType;
                    group.nickName=nickName;
                    return group;

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;

    }

    @Override
    public String toString() {
        return "User{" +
                "mobile='" + mobile + '\'' +
                ", signature='" + signature + '\'' +
                ", birthday=" + birthday +
                ", cityId=" + cityId +
                ", cityName='" + cityName + '\'' +
                ", activated=" + activated +
                ", userType=" + userType +
                ", userOrigin=" + userOrigin +
                ", groupsIdentity='" + groupsIdentity + '\'' +
                ", maxClass='" + maxClass + '\'' +
                ", isVip=" + isVip +
                ", isVipp=" + isVipp +
                ", vipLevel=" + vipLevel +
                ", vippLevel=" + vippLevel +
                '}';
    }
}
