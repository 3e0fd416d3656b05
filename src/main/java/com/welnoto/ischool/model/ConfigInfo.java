/*
 * Session and IM server settings parsed from JSON, with snake_case keys mapped onto camelCase
 * fields.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;

import java.io.Serializable;

public class ConfigInfo implements IJsonModel, Serializable {
    private static final long serialVersionUID = 2605678687433731191L;
    public String suid;
    @JsonAlias(value = "im_server_domain")
    public String imServerDomain;
    public String sessid;
    @JsonAlias(value = "im_server_port")
    public int imServerPort;
    @JsonAlias(value = "im_server_ip")
    public String imServerIp;

    /**
     * Being transient, it is left out of Java serialization, so a deserialized copy has Upgrade
     * null.
     */
    public transient UpgradeInfo Upgrade;
}
