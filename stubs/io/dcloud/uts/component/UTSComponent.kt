// Stand-in for the uni-app UTS runtime's UTSComponent: a native view component of a page, and the
// part the host plays in showing it and hearing its events.
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

abstract class UTSComponent<T : View>(
    instance: UniSDKInstance,
    parent: AbsVContainer<out Any>,
    componentData: AbsComponentData<out Any>
) {
    val `$androidContext`: Context? = instance.getContext()

    /** The component's native view, from NVLoad. */
    var `$el`: T? = null
        private set

    /** Where the host hears each event that the component emits to JS. */
    var emitListener: ((event: String, data: Any?) -> Unit)? = null

    fun `$emit`(event: String, data: Any?) {
        emitListener?.invoke(event, data)
    }

    abstract fun NVLoad(): T

    open fun NVLoaded() {
    }

    open fun NVBeforeUnload() {
    }

    /** What the host does to show the component: its view made, placed in container, then NVLoaded. */
    fun mount(container: ViewGroup) {
        val view = NVLoad()
        `$el` = view
        container.addView(view)
        NVLoaded()
    }

    /** What the host does when the page drops the component: NVBeforeUnload, then its view taken away. */
    fun unmount() {
        NVBeforeUnload()
        (`$el`?.parent as? ViewGroup)?.removeView(`$el`)
    }
}
