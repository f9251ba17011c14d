// Stand-in for the IntelliJ Platform's UiDslUnnamedConfigurable: a settings component whose content is UI DSL rows.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel

interface UiDslUnnamedConfigurable : UnnamedConfigurable {
    fun Panel.createContent()

    abstract class Simple : DslConfigurableBase(), UiDslUnnamedConfigurable {
        final override fun createPanel(): DialogPanel = panel { createContent() }
    }
}
