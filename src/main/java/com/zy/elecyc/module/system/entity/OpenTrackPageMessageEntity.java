/*
 * Wraps a single trip id in a nested params object, next to the inherited base message fields.
 */
package com.zy.elecyc.module.system.entity;

import java.io.Serializable;

/**
 * The H5 "openTrajectoryPage" message: the trip to show.
 */
public class OpenTrackPageMessageEntity extends BaseWebMessageEntity {
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        /**
         * Boxed Integer, so an absent id stays null instead of becoming 0.
         */
        private Integer tid;

        public Integer getTid() {
            return tid;
        }

        public void setTid(Integer tid) {
            this.tid = tid;
        }
    }
}
