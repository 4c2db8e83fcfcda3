// Stand-in for the Volcengine RTC SDK's SubtitleErrorCode, with the SDK's documented values.
package com.ss.bytertc.engine.type;

public enum SubtitleErrorCode {
    SUBTITLE_ERROR_CODE_UNKNOW(-1),
    SUBTITLE_ERROR_CODE_SUCCESS(0);

    private final int value;

    SubtitleErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
