package com.telsaria.amplicode.analytics.impl

import com.intellij.ide.plugins.cl.PluginAwareClassLoader
import com.intellij.openapi.extensions.PluginId

fun Any.isFromAmplicodeSpringPlugin(): Boolean {
    return this.javaClass.isFromAmplicodeSpringPlugin()
}

fun Class<*>.isFromAmplicodeSpringPlugin(): Boolean {
    // Classes from the platform or other loaders have no plugin id, so they never count as this
    // plugin's.
    val loader: PluginAwareClassLoader = classLoader as? PluginAwareClassLoader ?: return false
    return loader.pluginId == PluginId.getId("com.telsaria.amplicode")
}

/** True when [obj] (an object, or a class) comes from this plug-in. */
@JvmName("isFromAmplicodeSpringPluginOf")
fun isFromAmplicodeSpringPlugin(obj: Any): Boolean =
    if (obj is Class<*>) obj.isFromAmplicodeSpringPlugin() else obj.javaClass.isFromAmplicodeSpringPlugin()
