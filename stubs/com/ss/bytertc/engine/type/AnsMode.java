// Stand-in for the Volcengine RTC SDK's AnsMode, with the SDK's documented values.
package com.ss.bytertc.engine.type;

public enum AnsMode {
    ANS_MODE_DISABLE(0),
    ANS_MODE_LOW(1),
    ANS_MODE_MEDIUM(2),
    ANS_MODE_HIGH(3),
    ANS_MODE_AUTOMATIC(4);

    private final int value;

    AnsMode(int value) {
        this.value = value;
    }

    /** null for a number that names no mode. */
    public static AnsMode fromId(int id) {
        for (AnsMode mode : values()) {
            if (mode.value == id) return mode;
        }
        return null;
    }
}
