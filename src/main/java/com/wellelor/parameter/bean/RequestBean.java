/*
 * Outer object of the upgrade reply; it holds only the version record.
 */
package com.wellelor.parameter.bean;

/**
 * 升级接口返回的数据
 */
public class RequestBean {
    private VersionBean version;

    public VersionBean getVersion() {
        return version;
    }
}
