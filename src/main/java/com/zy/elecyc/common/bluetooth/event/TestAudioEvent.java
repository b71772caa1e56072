package com.zy.elecyc.common.bluetooth.event;

/**
 * Reply to playing an uploaded sound effect.
 */
public enum TestAudioEvent {
    /**
     * Carries no detail, so a failure reason is not part of this event.
     */
    SUCCESS,
    FAIL
}
