// Stand-in for the IntelliJ Platform's BoundConfigurable: a named settings page built with the Kotlin UI DSL.
package com.intellij.openapi.options

abstract class BoundConfigurable(private val displayName: String, private val helpTopic: String? = null) :
    DslConfigurableBase(), Configurable {
    override fun getDisplayName(): String = displayName

    override fun getHelpTopic(): String? = helpTopic
}
