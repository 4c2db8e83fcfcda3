// Stand-in for the Volcengine RTC SDK's SubtitleState, with the SDK's documented values.
package com.ss.bytertc.engine.type;

public enum SubtitleState {
    SUBTITLE_STATE_STARTED(0),
    SUBTITLE_STATE_STOPED(1),
    SUBTITLE_STATE_ERROR(2);

    private final int value;

    SubtitleState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
