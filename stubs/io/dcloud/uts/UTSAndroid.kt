// Stand-in for the uni-app UTS runtime's UTSAndroid: the host's Activity and context, and its
// runtime permission requests.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object UTSAndroid {
    private var activity: Activity? = null

    /** The host points this at its Activity before any plugin runs. */
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    /**
     * Asks the Activity for the permissions, then answers from what is granted: success with true
     * and all the permissions, or failure with false and those not granted.
     */
    fun requestSystemPermission(
        context: Activity,
        permissions: UTSArray<String>,
        success: (Boolean, UTSArray<String>) -> Unit,
        failure: (Boolean, UTSArray<String>) -> Unit
    ) {
        context.requestPermissions(permissions.toTypedArray(), 0)
        val denied = permissions.filterTo(UTSArray()) {
            context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) success(true, permissions) else failure(false, denied)
    }
}
