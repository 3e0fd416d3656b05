package com.welnoto.ischool.util;

/**
 * 杂项工具。
 */
public class Tools {

    /**
     * 部署接口地址上的网页地址，path 以 "/" 开头，如 "/deploy/html/help"。
     */
    public static String getWebViewUrl(String path) {
        // No slash is added here, so path must start with one.
        return DeployHelper.getAPI() + path;
    }
}
