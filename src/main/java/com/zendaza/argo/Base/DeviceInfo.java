/*
 * Process-wide holder for a single device identifier string, created lazily on the first
 * getInstance() call.
 */
package com.zendaza.argo.Base;

public class DeviceInfo {
    private static DeviceInfo instance = null;
    private String myImei;

    /**
     * synchronized stops two threads from each creating an instance on first access.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getImei() {
        return myImei;
    }

    public void setImei(String myImei) {
        this.myImei = myImei;
    }
}
