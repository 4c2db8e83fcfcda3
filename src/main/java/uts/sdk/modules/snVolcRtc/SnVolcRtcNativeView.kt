/*
 * A FrameLayout that holds at most one RTC room on the engine shared through Hybrid, shows local
 * or remote video in a child TextureView, and relays the room's callbacks to script as named
 * events. The capture and remote-render methods post their work to the uni activity's UI thread.
 * The join, token, leave and message calls act on the current room directly. Each callback
 * flattens its arguments into a map, putting empty strings, zeros or false in place of nulls, and
 * sendEvent turns that map into JSON for onEmit. updateToken and sendMessage do nothing until
 * joinRoom has stored a room.
 */
package uts.sdk.modules.snVolcRtc

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.widget.FrameLayout
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.VideoCanvas
import com.ss.bytertc.engine.data.RemoteStreamKey
import com.ss.bytertc.engine.data.StreamIndex
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.ChannelProfile
import com.ss.bytertc.engine.type.MediaStreamType
import com.ss.bytertc.engine.type.RTCRoomStats
import com.ss.bytertc.engine.type.SubtitleErrorCode
import com.ss.bytertc.engine.type.SubtitleMessage
import com.ss.bytertc.engine.type.SubtitleState
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import java.nio.ByteBuffer

class SnVolcRtcNativeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Set only by joinRoom and cleared by leaveRoom. While it is null, every room call here does
     * nothing.
     */
    private var rtcRoom: RTCRoom? = null

    /**
     * Receives every room event as a name and a JSON payload. While it is null, events are
     * dropped.
     */
    var onEmit: ((event: String, data: UTSJSONObject?) -> Unit)? = null

    /**
     * Each access reads Hybrid.rtcVideo, and the view keeps no engine reference of its own.
     */
    private val rtcVideo: RTCVideo
        get() = Hybrid.rtcVideo

    /**
     * The map is converted to JSON before onEmit runs, and both steps happen on the UI thread.
     */
    private fun sendEvent(event: String, data: Map<String, Any>?) {
        runOnUIThread {
            onEmit?.invoke(event, data?.toJSON())
        }
    }

    /**
     * When getUniActivity returns null, the block is skipped rather than run on the calling
     * thread.
     */
    private fun runOnUIThread(block: () -> Unit) {
        UTSAndroid.getUniActivity()?.runOnUiThread {
            block()
        }
    }
    
    fun startAudioCapture() {
        runOnUIThread {
            rtcVideo.startAudioCapture()
        }
    }

    fun startVideoCapture() {
        runOnUIThread {
            // The canvas is bound before capture starts, so frames have a view to render into.
            setLocalRenderView()
            rtcVideo.startVideoCapture()
        }
    }

    /**
     * Whatever child is shown, including a local preview, is replaced by a new TextureView bound
     * to the main stream of uid in roomId.
     */
    fun startRemoteVideo(roomId: String, uid: String) {
        runOnUIThread {
            val textureView = TextureView(context)
            removeAllViews()
            addView(textureView)
        
            val videoCanvas = VideoCanvas()
            videoCanvas.renderView = textureView
            videoCanvas.renderMode = 1

            val remoteStreamKey = RemoteStreamKey(roomId, uid, StreamIndex.STREAM_INDEX_MAIN)
            rtcVideo.setRemoteVideoCanvas(remoteStreamKey, videoCanvas)
        }
    }

    /**
     * Not posted by itself: it adds and removes child views, so it must run on the UI thread.
     * startVideoCapture calls it inside runOnUIThread.
     */
    fun setLocalRenderView() {
        val textureView = TextureView(context)
        removeAllViews()
        addView(textureView)
    
        val videoCanvas = VideoCanvas()
        videoCanvas.renderView = textureView
        videoCanvas.renderMode = 1
        rtcVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas)
    }

    fun joinRoom(roomId: String, userId: String, token: String) {
        // The view holds one room: the one it is in is left and destroyed first.
        leaveRoom()
        val room = rtcVideo.createRTCRoom(roomId)
        // The handler is attached before joinRoom, so callbacks fired during the join reach
        // script.
        room.setRTCRoomEventHandler(rtcRoomEventHandler)
        // The user joins with an empty extra-info string.
        val userInfo = UserInfo(userId, "")
        val roomConfig = RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_CHAT_ROOM, true, true, true)
        room.joinRoom(token, userInfo, roomConfig)
        // The room is stored only after joinRoom returns, so calls made before that point still
        // see the previous state.
        rtcRoom = room
    }

    fun updateToken(token: String) {
        rtcRoom?.updateToken(token)
    }

    /**
     * Calling this with no room does nothing. The room is left before it is destroyed, and the
     * reference is then cleared so it is not reused.
     */
    fun leaveRoom() {
        rtcRoom?.leaveRoom()
        rtcRoom?.destroy()
        rtcRoom = null
    }

    fun sendMessage(msg: String) {
        rtcRoom?.sendRoomMessage(msg)
    }

    private val rtcRoomEventHandler: IRTCRoomEventHandler = object : IRTCRoomEventHandler() {
        override fun onRoomStats(stats: RTCRoomStats?) {
            // A null stats object is reported as zeros for users, rtt and totalDuration.
            sendEvent("roomStats", mapOf(
                "stats" to mapOf(
                    "users" to (stats?.users ?: 0),
                    "rtt" to (stats?.rtt ?: 0),
                    "totalDuration" to (stats?.totalDuration ?: 0)
                )
            ))
        }

        override fun onRoomStateChanged(roomId: String?, uid: String?, state: Int, extraInfo: String?) {
            sendEvent("roomStateChanged", mapOf(
                "roomId" to (roomId ?: ""),
                "uid" to (uid ?: ""),
                "state" to state,
                "extraInfo" to (extraInfo ?: "")
            ))
        }

        override fun onLeaveRoom(stats: RTCRoomStats?) {
            sendEvent("leaveRoom", mapOf(
                "stats" to mapOf(
                    "users" to (stats?.users ?: 0),
                    "rtt" to (stats?.rtt ?: 0),
                    "totalDuration" to (stats?.totalDuration ?: 0)
                )
            ))
        }

        override fun onUserPublishScreen(uid: String?, type: MediaStreamType?) {
            sendEvent("userPublishScreen", mapOf("uid" to (uid ?: "")))
        }

        override fun onUserJoined(userInfo: UserInfo?, elapsed: Int) {
            sendEvent("userJoined", mapOf(
                "userInfo" to mapOf("uid" to (userInfo?.uid ?: ""), "extraInfo" to (userInfo?.extraInfo ?: "")),
                "elapsed" to elapsed
            ))
        }

        override fun onUserLeave(uid: String?, reason: Int) {
            sendEvent("userLeave", mapOf("uid" to (uid ?: ""), "reason" to reason))
        }

        override fun onRoomMessageReceived(uid: String?, message: String?) {
            sendEvent("roomMessageReceived", mapOf(
                "uid" to (uid ?: ""),
                "message" to (message ?: "")
            ))
        }

        override fun onRoomBinaryMessageReceived(uid: String?, message: ByteBuffer?) {
            // Only the bytes between position and limit are copied, and get advances the buffer's
            // position. For example, a buffer with 4 bytes remaining yields a list of 4 byte
            // values. A null buffer yields an empty list.
            sendEvent("roomBinaryMessageReceived", mapOf(
                "uid" to (uid ?: ""),
                "message" to (message?.let { buf ->
                    val bytes = ByteArray(buf.remaining())
                    buf.get(bytes)
                    bytes.toList()
                } ?: listOf())
            ))
        }

        override fun onRoomMessageSendResult(msgid: Long, error: Int) {
            sendEvent("roomMessageSendResult", mapOf("msgid" to msgid, "error" to error))
        }

        override fun onUserMessageReceived(uid: String?, message: String?) {
            sendEvent("userMessageReceived", mapOf(
                "uid" to (uid ?: ""),
                "message" to (message ?: "")
            ))
        }

        override fun onUserMessageSendResult(msgid: Long, error: Int) {
            sendEvent("userMessageSendResult", mapOf("msgid" to msgid, "error" to error))
        }

        override fun onSubtitleStateChanged(state: SubtitleState?, errorCode: SubtitleErrorCode?, errorMessage: String?) {
            sendEvent("subtitleStateChanged", mapOf(
                "state" to (state?.value() ?: 0), 
                "errorCode" to (errorCode?.value() ?: 0), 
                "errorMessage" to (errorMessage ?: "")
            ))
        }

        override fun onSubtitleMessageReceived(subtitles: Array<SubtitleMessage?>?) {
            // A null array gives an empty list. A null entry still yields a map, with each field
            // set to its default.
            val subtitleList = subtitles?.map { subtitle ->
                mapOf(
                    "userId" to (subtitle?.userId ?: ""),
                    "text" to (subtitle?.text ?: ""),
                    "language" to (subtitle?.language ?: ""),
                    "mode" to (subtitle?.mode ?: 0),
                    "sequence" to (subtitle?.sequence ?: 0),
                    "definite" to (subtitle?.definite ?: false)
                )
            } ?: listOf()
            sendEvent("subtitleMessageReceived", mapOf("subtitles" to subtitleList))
        }
    }

    /**
     * Detaching the view leaves and destroys the room and stops both captures, if there is an
     * engine. Re-attaching does not restart them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        leaveRoom()
        // The engine is touched only when the SDK reports it is initialised, so detaching before
        // setup does not reach for a missing engine.
        if (Hybrid.isInitSdk()) {
            rtcVideo.stopVideoCapture()
            rtcVideo.stopAudioCapture()
        }
    }
}
