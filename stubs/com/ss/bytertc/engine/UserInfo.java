// Stand-in for the Volcengine RTC SDK's UserInfo.
package com.ss.bytertc.engine;

public record UserInfo(String uid, String extraInfo) {
}
