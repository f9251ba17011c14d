// Stand-in for the Kotlin plug-in's KotlinPluginMode and its provider: which front end the plug-in runs.
package org.jetbrains.kotlin.idea.base.plugin

enum class KotlinPluginMode { K1, K2 }

/** The stand-in answers through the analysis API only, so it runs in K2 mode. */
object KotlinPluginModeProvider {
    /**
     * Fixed at K2; the plug-in reports the mode it was started in.
     */
    val currentPluginMode: KotlinPluginMode get() = KotlinPluginMode.K2

    fun isK2Mode(): Boolean = currentPluginMode == KotlinPluginMode.K2
}
