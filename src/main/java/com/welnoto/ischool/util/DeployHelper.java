package com.welnoto.ischool.util;

import com.welnoto.ischool.config.AppConfig;

/**
 * 部署地址：接口(api)、附件(att)、应用(app)地址、域名和渠道号。
 * 值存放在 AppConfig 的 deploy 配置中（登录时由服务端下发的 deploy 信息更新），每次读取都取当前配置。
 */
public class DeployHelper {

    /**
     * Every call reads the current config, so a value set later is seen at once.
     */
    public static String getAPI() {
        return AppConfig.getInstance().getDeployApi();
    }

    public static void setAPI(String api) {
        // Each setter changes one field and saves the whole config straight away. Setting several
        // values therefore saves several times.
        AppConfig config = AppConfig.getInstance();
        config.setDeployApi(api);
        config.save();
    }

    public static String getATT() {
        return AppConfig.getInstance().getDeployAtt();
    }

    public static void setATT(String att) {
        AppConfig config = AppConfig.getInstance();
        config.setDeployAtt(att);
        config.save();
    }

    public static void setAPP(String app) {
        AppConfig config = AppConfig.getInstance();
        config.setDeployApp(app);
        config.save();
    }

    public static String getDomain() {
        return AppConfig.getInstance().getDeployDomain();
    }

    public static void setDomain(String domain) {
        AppConfig config = AppConfig.getInstance();
        config.setDeployDomain(domain);
        config.save();
    }

    public static int getChannel() {
        return AppConfig.getInstance().getDeployChannel();
    }

    public static void setChannel(int channel) {
        AppConfig config = AppConfig.getInstance();
        config.setDeployChannel(channel);
        config.save();
    }
}
