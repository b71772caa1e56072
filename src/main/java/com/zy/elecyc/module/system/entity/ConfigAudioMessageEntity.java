/*
 * A web message whose params name the sound slot and the sound file for it; method and success
 * come from the base class.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "configureAudio"/"deleteAudioConfig" message: which sound slot (audioType) gets
 * which sound file.
 */
public class ConfigAudioMessageEntity extends BaseWebMessageEntity {
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        /**
         * audioType picks the slot; it is boxed, so it is null when the message leaves it out.
         */
        private Integer audioType;
        /**
         * url, name and format describe the sound file as text; nothing here checks or parses
         * them.
         */
        private String url;
        private String name;
        private String format;
        /**
         * fromSource and id are boxed and stay null when the message leaves them out.
         */
        private Integer fromSource;
        private Integer id;

        public Integer getAudioType() {
            return audioType;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getFormat() {
            return format;
        }

        public Integer getFromSource() {
            return fromSource;
        }

        public Integer getId() {
            return id;
        }

        public void setAudioType(Integer audioType) {
            this.audioType = audioType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setFromSource(Integer fromSource) {
            this.fromSource = fromSource;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }
}
