/*
 * Wraps SnVolcRtcNativeView as a uni-app component. NVLoad creates the view, NVLoaded routes its
 * onEmit events to the front end as roomevent, and the JS-callable methods forward to the view.
 * Those methods are annotated to run off the UI thread, and they do nothing when the view is
 * absent.
 */
package uts.sdk.modules.snVolcRtc

import com.taobao.weex.annotation.JSMethod

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts._uO
import io.dcloud.uts.component.UTSComponent

open class SnVolcRtcComponent : UTSComponent<SnVolcRtcNativeView> {
	constructor(instance : UniSDKInstance, parent : AbsVContainer<out Any>, absComponentData : AbsComponentData<out Any>) : super(instance, parent, absComponentData) {
	}
    /**
     * 初始化 RTC 组件视图
     */
    override fun NVLoad() : SnVolcRtcNativeView {
        // Throws if the component has no Android context.
        return SnVolcRtcNativeView(this.`$androidContext`!!);
   }

   /**
    * 绑定RTC事件到前端。
    */
   override fun NVLoaded() {
        // Each native event becomes one roomevent whose payload holds the event name and, when
        // data is present, that data converted to a map; without data the data key is left out.
        this.`$el`!!.onEmit = { event, data ->
            if(data != null) {
                this.`$emit`("roomevent", _uO("event" to event, "data" to data.toMap()).toMap());
            } else {
                this.`$emit`("roomevent", _uO("event" to event).toMap());
            }
        };
   }

	override fun NVBeforeUnload() {
	}

    /**
     * uiThread = false lets the call run on the calling JS thread instead of being posted to the
     * UI thread.
     */
    @JSMethod(uiThread = false)
    open fun startAudioCapture() {
        this.`$el`?.startAudioCapture();
    }

    @JSMethod(uiThread = false)
    open fun startVideoCapture() {
        this.`$el`?.startVideoCapture();
    }

    @JSMethod(uiThread = false)
    open fun startRemoteVideo(roomId: String, uid: String) {
        this.`$el`?.startRemoteVideo(roomId, uid);
    }

    @JSMethod(uiThread = false)
    open fun joinRoom(roomId: String, userId: String, token: String) {
        this.`$el`?.joinRoom(roomId, userId, token);
    }

    @JSMethod(uiThread = false)
    open fun updateToken(token: String) {
        this.`$el`?.updateToken(token);
    }

    @JSMethod(uiThread = false)
    open fun leaveRoom() {
        this.`$el`?.leaveRoom();
    }

    @JSMethod(uiThread = false)
    open fun sendMessage(msg: String) {
        this.`$el`?.sendMessage(msg);
    }
}
