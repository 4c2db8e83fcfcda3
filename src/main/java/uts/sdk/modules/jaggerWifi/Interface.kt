package uts.sdk.modules.jaggerWifi

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 *  连接参数
 */
open class ConnectOptions(
    @JsonNotNull
    open var ssid: String,
    @JsonNotNull
    open var password: String,
    @JsonNotNull
    open var callback: (res: ConnectCallback) -> Unit
) : UTSObject()

/**
 * The same options as JS hands them in; a null callback leaves the result unheard.
 */
open class ConnectOptionsJSONObject(
    open var ssid: String,
    open var password: String,
    open var callback: UTSCallback? = null
) : UTSJSONObject()

/**
 *  连接结果: errMsg is errCode's text in MyAPIErrors.
 */
open class ConnectCallback(errCode: Number) : UTSObject() {
    open var errSubject: String = UniErrorSubject;
    open var errCode: Number = errCode;
    open var errMsg: String = MyAPIErrors[errCode] ?: "";
}
