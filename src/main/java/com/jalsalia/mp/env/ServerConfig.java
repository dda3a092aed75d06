/*
 * Supplies server addresses and the app's stage-specific display name. The stage always comes from
 * getStage, which returns the first Stage constant in declaration order, so the stored stage field
 * has no effect on it. Every URL getter fills all four URLs on its first call through initUrls.
 * The URLs are not reset afterwards, so the first call fixes them for the life of the process.
 */
package com.jalsalia.mp.env;

import android.content.Context;

import com.jalsalia.mp.R;
import com.jalsalia.mp.util.StoragePathUtils;

public class ServerConfig {
    private static String baseUrl;
    private static String tcpUrl;
    private static String webUrl;
    private static String uploadUrl;
    private static Stage stage = Stage.PRODUCT;

    public static String getBaseUrl() {
        if (baseUrl == null) {
            initUrls();
        }
        return baseUrl;
    }

    /**
     * Stage is mapped to a string resource, and any unmatched stage falls back to the product
     * name.
     */
    public static String getAppName(Context context) {
        int label;
        switch (getStage()) {
            case TEST:
                label = R.string.splash_app_name_t;
                break;
            case DEV:
                label = R.string.splash_app_name_d;
                break;
            case AUTO:
                label = R.string.splash_app_name_auto;
                break;
            case PRODUCT:
            default:
                label = R.string.splash_app_name_p;
                break;
        }
        return context.getString(label);
    }

    public static String getTcpUrl() {
        if (tcpUrl == null) {
            initUrls();
        }
        return tcpUrl;
    }

    public static String getWebUrl() {
        if (webUrl == null) {
            initUrls();
        }
        return webUrl;
    }

    public static String getUploadUrl() {
        if (uploadUrl == null) {
            initUrls();
        }
        return uploadUrl;
    }

    /**
     * Returns the constant at index 0, which is PRODUCT as declared. Reordering the enum changes
     * the stage for every caller.
     */
    public static Stage getStage() {
        return Stage.values()[0];
    }

    public static String getStageName() {
        String stageName = "";
        switch (getStage()) {
            case PRODUCT:
                stageName = "product";
                break;
            case TEST:
                stageName = "test";
                break;
            case DEV:
                stageName = "dev";
                break;
            case AUTO:
                stageName = "auto";
                break;
        }
        return stageName;
    }

    /**
     * The URL ends in '#', so any text a caller appends becomes the fragment of the local
     * index.html URL.
     */
    public static String getLocalIndexUrl() {
        return "file:" + StoragePathUtils.getH5Dir() + "/index.html#";
    }

    /**
     * Overwrites stage with getStage's value and sets all four URLs together. Unknown stages fall
     * through to the DEV addresses.
     */
    private static void initUrls() {
        stage = getStage();
        switch (stage) {
            case PRODUCT:
                baseUrl = "https://app.shop.example/";
                tcpUrl = "tcp://gw.shop.example:18080";
                webUrl = "http://web.shop.example";
                uploadUrl = "https://files.shop.example/vfs/rest/upload/new/";
                break;
            case TEST:
                baseUrl = "http://app.shop.example/";
                tcpUrl = "tcp://10.198.199.108:18080";
                webUrl = "http://web.shop.example";
                uploadUrl = "http://files.api.shop.example/vfs/rest/upload/new/";
                break;
            case AUTO:
                baseUrl = "http://app.shop.example/";
                tcpUrl = "tcp://10.198.199.108:18080";
                webUrl = "http://web.shop.example";
                uploadUrl = "http://files.api.shop.example/vfs/rest/upload/new/";
                break;
            case DEV:
            default:
                baseUrl = "http://app.shop.example:8080/";
                tcpUrl = "tcp://10.198.199.108:18080";
                webUrl = "http://web.shop.example";
                uploadUrl = "http://files.api.shop.example/vfs/rest/upload/new/";
                break;
        }
    }

    /**
     * Declaration order matters, because getStage picks the first constant.
     */
    public enum Stage {
        PRODUCT, TEST, DEV, AUTO
    }
}
