/*
 * Serializable, read-only record of the latest release: a numeric code, the app name, a url and
 * the log text, all read through getters only.
 */
package com.wellelor.parameter.bean;

import java.io.Serializable;

/**
 * 最新版本信息
 */
@SuppressWarnings("serial")
public class VersionBean implements Serializable {
    private int code;
    private String app_name;
    private String url;
    private String log;

    public int getCode() {
        return code;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getUrl() {
        return url;
    }

    public String getLog() {
        return log;
    }
}
