/*
 * Describes one firmware release: the hardware type and version it targets, its version code,
 * download location, SHA-256 digest and release text, plus two fields for the vehicle's own
 * versions. All eight fields are plain strings with getters and setters, so any comparison or
 * validation is left to the code that reads them.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The newest firmware for a hardware type and version. currentHardVer and currentFirmVerCode are
 * what the vehicle reported; the app sets them before handing the entity to the page.
 */
public class UpgradeInfoEntity implements Serializable {
    private String hardType;
    private String hardVer;
    /**
     * Version codes are strings, so ordering firmVerCode against currentFirmVerCode needs explicit
     * parsing; plain string order puts "10" before "9".
     */
    private String firmVerCode;
    private String firmDownloadUrl;
    /**
     * The digest of the firmware image is stored as given; nothing here computes it or checks a
     * download against it.
     */
    private String sha256;
    private String description;
    private String currentHardVer;
    private String currentFirmVerCode;

    public String getHardType() {
        return hardType;
    }

    public String getHardVer() {
        return hardVer;
    }

    public String getFirmVerCode() {
        return firmVerCode;
    }

    public String getFirmDownloadUrl() {
        return firmDownloadUrl;
    }

    public String getSha256() {
        return sha256;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrentHardVer() {
        return currentHardVer;
    }

    public String getCurrentFirmVerCode() {
        return currentFirmVerCode;
    }

    public void setHardType(String hardType) {
        this.hardType = hardType;
    }

    public void setHardVer(String hardVer) {
        this.hardVer = hardVer;
    }

    public void setFirmVerCode(String firmVerCode) {
        this.firmVerCode = firmVerCode;
    }

    public void setFirmDownloadUrl(String firmDownloadUrl) {
        this.firmDownloadUrl = firmDownloadUrl;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCurrentHardVer(String currentHardVer) {
        this.currentHardVer = currentHardVer;
    }

    public void setCurrentFirmVerCode(String currentFirmVerCode) {
        this.currentFirmVerCode = currentFirmVerCode;
    }
}
