// Stand-in for the uni-app UTS runtime's basic types (io.dcloud.uts), which the host supplies to
// UTS plugins compiled to Kotlin: JS arrays, maps and objects, JS callbacks and console.
package io.dcloud.uts

import android.util.Log

/** A JS array. */
open class UTSArray<T> : ArrayList<T>()

fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

/** A JS Map, built from [key, value] pairs. */
@Suppress("UNCHECKED_CAST")
open class Map<K, V>(entries: List<List<Any?>>) : LinkedHashMap<K, V>() {
    init {
        for (entry in entries) {
            put(entry[0] as K, entry[1] as V)
        }
    }
}

/** The base of a UTS type that JS sees as an object. */
open class UTSObject

/** Marks a field that JSON may not leave out. */
annotation class JsonNotNull

/** A plain JS object: its fields by name. */
open class UTSJSONObject(map: kotlin.collections.Map<*, *> = emptyMap<String, Any?>()) {
    private val fields = LinkedHashMap<String, Any?>()

    init {
        map.forEach { (key, value) -> fields[key.toString()] = value }
    }

    fun toMap(): kotlin.collections.Map<String, Any?> = fields
}

/** A JS object literal. */
fun _uO(vararg fields: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(mapOf(*fields))

/** A JS function handed to native code; the host makes one from the function that JS passed. */
open class UTSCallback(private val function: (Array<out Any?>) -> Unit) {
    /** A native wrapper that a plugin may cache on the callback. */
    var fnJS: Any? = null

    fun invoke(vararg args: Any?) {
        function(args)
    }
}

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }
}
