// Stand-in for the Volcengine RTC SDK's AudioRoute, with the SDK's documented values.
package com.ss.bytertc.engine.data;

public enum AudioRoute {
    AUDIO_ROUTE_DEFAULT(-1),
    AUDIO_ROUTE_HEADSET(1),
    AUDIO_ROUTE_EARPIECE(2),
    AUDIO_ROUTE_SPEAKERPHONE(3),
    AUDIO_ROUTE_HEADSET_BLUETOOTH(4),
    AUDIO_ROUTE_HEADSET_USB(5);

    private final int value;

    AudioRoute(int value) {
        this.value = value;
    }

    /** null for a number that names no route. */
    public static AudioRoute fromId(int id) {
        for (AudioRoute route : values()) {
            if (route.value == id) return route;
        }
        return null;
    }
}
