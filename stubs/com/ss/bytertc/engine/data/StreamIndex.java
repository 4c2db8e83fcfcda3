// Stand-in for the Volcengine RTC SDK's StreamIndex, with the SDK's documented values.
package com.ss.bytertc.engine.data;

public enum StreamIndex {
    STREAM_INDEX_MAIN(0),
    STREAM_INDEX_SCREEN(1);

    private final int value;

    StreamIndex(int value) {
        this.value = value;
    }

    /** null for a number that names no stream. */
    public static StreamIndex fromId(int id) {
        for (StreamIndex index : values()) {
            if (index.value == id) return index;
        }
        return null;
    }
}
