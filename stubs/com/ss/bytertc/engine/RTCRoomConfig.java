// Stand-in for the Volcengine RTC SDK's RTCRoomConfig: the scenario and what is published and
// subscribed on joining.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.type.ChannelProfile;

public record RTCRoomConfig(ChannelProfile profile, boolean isAutoPublish, boolean isAutoSubscribeAudio,
                            boolean isAutoSubscribeVideo) {
}
