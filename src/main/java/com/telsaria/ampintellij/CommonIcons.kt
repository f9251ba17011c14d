/*
 * Loads the plugin's SVG icons once, as fields of a singleton, resolving each path against this
 * object's class.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

object CommonIcons {
    private fun load(path: String): Icon {
        return IconLoader.getIcon(path, CommonIcons::class.java)
    }

    @JvmField
    val PluginToolWindowIcon: Icon = load("/icons/amplicode_toolwindow.svg")

    @JvmField
    val PluginIcon: Icon = load("/icons/amplicode_logo.svg")

    val PluginIcon_40_40: Icon = load("/icons/amplicode_logo_40_40.svg")

    @JvmField
    val PluginMonoIcon: Icon = load("/icons/amplicode_mono_16_16.svg")

    @JvmField
    val InlayAction: Icon = load("/icons/inlay_action.svg")

    @JvmField
    val ExplorerToolWindowIcon: Icon = load("/icons/amplicode_explorer_toolwindow.svg")
}
