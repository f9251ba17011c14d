// Stand-in for the IntelliJ Platform's DslConfigurableBase: a settings component built with the Kotlin UI DSL.
package com.intellij.openapi.options

abstract class DslConfigurableBase : DialogPanelUnnamedConfigurableBase()
