/*
 * A plain serializable bean with no logic that carries a release's name, version and download
 * address. Each field stays null until its setter runs, so a reader must check for null before
 * using the address.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 新版本信息，作为 Intent 的 "update" 交给 UpdateService 下载。
 */
public class UpDateInfo implements Serializable {

    /**
     * Keeps the serialized form stable while the object travels inside an Intent extra.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String version;
    private String downloadUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
