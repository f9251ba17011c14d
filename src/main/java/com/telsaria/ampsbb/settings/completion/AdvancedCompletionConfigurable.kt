/*
 * Builds a settings page with two checkboxes bound to the properties of the shared
 * AdvancedCompletionSettings state, so the UI DSL binding reads and writes those flags with no
 * separate save code.
 */
package com.telsaria.ampsbb.settings.completion

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.UiDslUnnamedConfigurable
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected

class AdvancedCompletionConfigurable : UiDslUnnamedConfigurable.Simple(), Configurable {

    override fun getDisplayName(): String {
        return "Advanced Completion"
    }

    override fun Panel.createContent() {
        // The state object is fetched once when the panel is built, and both bindings point at
        // properties of that same instance.
        val state = AdvancedCompletionSettings.getInstance().state
        group(displayName) {
            row {
                checkBox("Enable repository query method postfix completion")
                        .bindSelected(state::enablePostfixCompletion)
            }
            row {
                checkBox("Enable application properties completion")
                        .bindSelected(state::applicationPropertiesCompletion)
            }
        }
    }

}
