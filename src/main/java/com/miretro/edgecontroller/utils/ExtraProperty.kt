/*
 * string returns a delegate that reads and writes a String extra under the given name on the
 * Intent it is attached to. A property declared as var Intent.x by ExtraProperty.string(key)
 * therefore maps straight onto that extra.
 */
package com.miretro.edgecontroller.utils

import android.content.Intent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Intent extras as Kotlin properties.
 */
object ExtraProperty {
    fun string(name: String): ReadWriteProperty<Intent, String?> = object : ReadWriteProperty<Intent, String?> {
        // getStringExtra gives null when the extra is absent.
        override fun getValue(thisRef: Intent, property: KProperty<*>): String? = thisRef.getStringExtra(name)

        override fun setValue(thisRef: Intent, property: KProperty<*>, value: String?) {
            thisRef.putExtra(name, value)
        }
    }
}
