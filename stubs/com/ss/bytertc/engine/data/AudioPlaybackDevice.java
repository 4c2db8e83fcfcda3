// Stand-in for the Volcengine RTC SDK's AudioPlaybackDevice, with the SDK's documented values.
package com.ss.bytertc.engine.data;

public enum AudioPlaybackDevice {
    AUDIO_PLAYBACK_DEVICE_HEADSET(1),
    AUDIO_PLAYBACK_DEVICE_EARPIECE(2),
    AUDIO_PLAYBACK_DEVICE_SPEAKERPHONE(3),
    AUDIO_PLAYBACK_DEVICE_HEADSET_BLUETOOTH(4),
    AUDIO_PLAYBACK_DEVICE_HEADSET_USB(5);

    private final int value;

    AudioPlaybackDevice(int value) {
        this.value = value;
    }

    /** null for a number that names no device. */
    public static AudioPlaybackDevice fromId(int id) {
        for (AudioPlaybackDevice device : values()) {
            if (device.value == id) return device;
        }
        return null;
    }
}
