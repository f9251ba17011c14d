/*
 * Supplies a random id for this installation. It is created once, stored in the application
 * properties and cached in memory after the first read.
 */
package com.telsaria.ampintellij.licensing.um

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import java.util.UUID

/** An id of this installation: made once at random, then kept in the application's properties. */
object UniqueComputerId {
    private const val KEY = "com.telsaria.ampintellij.uniqueComputerId"

    @JvmStatic
    val value: String by lazy {
        val properties = PropertiesComponent.getInstance()
        // Only the first run ever stores a value. Later runs and sessions read back the same UUID.
        properties.getValue(KEY) ?: UUID.randomUUID().toString().also { properties.setValue(KEY, it) }
    }

    /**
     * Gives Java callers a value() method alongside the property.
     */
    @JvmName("value")
    fun getValue(): String = value

    /** Reads or makes the id off the caller's thread, so that later reads do not wait for it. */
    @JvmStatic
    fun precompute() {
        // Only forces the lazy value on a pooled thread. The result is discarded because the cache
        // keeps it.
        ApplicationManager.getApplication().executeOnPooledThread(Runnable { value })
    }
}
