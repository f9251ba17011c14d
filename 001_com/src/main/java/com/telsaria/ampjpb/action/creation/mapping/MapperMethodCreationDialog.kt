package com.telsaria.ampjpb.action.creation.mapping

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.ComponentPredicate

/**
 * Adapts the checkbox's enabled state for UI DSL bindings; change events re-read isEnabled on
 * every fire.
 */
fun JBCheckBox.getEnabled(): ComponentPredicate {
    return object : ComponentPredicate() {
        override fun invoke(): Boolean = isEnabled
        override fun addListener(listener: (Boolean) -> Unit) {
            addChangeListener {
                listener(isEnabled)
            }
        }
    }
}
