// Stand-in for the IntelliJ Platform's StartupUiUtil: facts about the look and feel (always the light theme here).
package com.intellij.util.ui

import java.awt.Component

object StartupUiUtil {
    /**
     * Always false in this stub, where the platform reports whether the current look and feel is
     * dark.
     */
    @get:JvmName("isDarkThemeValue")
    val isDarkTheme: Boolean get() = false

    @JvmStatic
    fun isDarkTheme(): Boolean = isDarkTheme

    @JvmStatic
    fun isUnderDarcula(): Boolean = false

    @JvmStatic
    fun isJreHiDPI(component: Component?): Boolean = false
}
