/*
 * Holds app configuration values: current and latest version codes and names, a splash URL, a
 * force-update flag, an update time and two server addresses. All fields are plain storage filled
 * through setters, and no getter derives or checks a value, so comparing versionCode with
 * latestVersionCode, for example 12 against 14, is left to callers.
 */
package com.welretra.radella.model.bean;

public class SystemConfigsBean {
    private int versionCode;
    private String versionName;
    private int latestVersionCode;
    private String latestVersionName;
    private String splashUrl;
    /**
     * Explicitly false, the same as the boolean default, so an object never passed through
     * setForceUpdate reports no forced update.
     */
    private boolean forceUpdate = false;
    private long updatedAt;
    /**
     * Stored as the given strings; nothing here checks their format.
     */
    private String serverIp;
    private String fileServerIp;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public void setLatestVersionName(String latestVersionName) {
        this.latestVersionName = latestVersionName;
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getFileServerIp() {
        return fileServerIp;
    }

    public void setFileServerIp(String fileServerIp) {
        this.fileServerIp = fileServerIp;
    }

    /**
     * Lists all nine fields, so it shows every config value on the object, with null for unset
     * strings and 0 for unset numbers.
     */
    @Override
    public String toString() {
        return "SystemConfigsBean{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", latestVersionCode=" + latestVersionCode +
                ", latestVersionName='" + latestVersionName + '\'' +
                ", splashUrl='" + splashUrl + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", updatedAt=" + updatedAt +
                ", serverIp='" + serverIp + '\'' +
                ", fileServerIp='" + fileServerIp + '\'' +
                '}';
    }
}
