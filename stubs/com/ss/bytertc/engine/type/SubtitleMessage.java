// Stand-in for the Volcengine RTC SDK's SubtitleMessage: one line of a user's subtitles.
package com.ss.bytertc.engine.type;

public record SubtitleMessage(String userId, String text, String language, int mode, int sequence, boolean definite) {
}
