/*
 * Serializable holder for one uploaded sound, filled and read through plain accessors.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * A sound file the user uploaded; url is where the vehicle's sound can be downloaded.
 */
public class AudioEntity implements Serializable {
    /**
     * id is the sound's key on the server; it is boxed, so it stays null until set.
     */
    private Integer id;
    private String name;
    private String url;
    /**
     * md5 is the digest text as sent; it can be compared with a digest computed over the
     * downloaded file.
     */
    private String md5;
    private Integer type;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public Integer getType() {
        return type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
