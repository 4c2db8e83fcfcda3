package uts.sdk.modules.snVolcRtc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 *  定义结果对象
 */
open class SnVolcRTCEvent(
    @JsonNotNull
    open var code: Number,
    open var type: String? = null,
    open var data: UTSJSONObject? = null
) : UTSObject()
