/*
 * Stores an int resIcon, a String serviceIcon and a useDefaultIcon flag side by side. The class
 * makes no choice between them; code that reads it decides which icon to use.
 */
package com.zy.elecyc.module.user.entity;

import java.io.Serializable;

/**
 * 状态图标
 */
public class StatusIcon implements Serializable {

    private int resIcon;
    private String serviceIcon;
    private boolean useDefaultIcon;

    public int getResIcon() {
        return resIcon;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public boolean isUseDefaultIcon() {
        return useDefaultIcon;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public void setServiceIcon(String serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

    public void setUseDefaultIcon(boolean useDefaultIcon) {
        this.useDefaultIcon = useDefaultIcon;
    }
}
