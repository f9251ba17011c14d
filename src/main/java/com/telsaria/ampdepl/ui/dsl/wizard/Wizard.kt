/*
 * Declares the DSL receiver whose step call adds a panel-built wizard step.
 */
package com.telsaria.ampdepl.ui.dsl.wizard

import com.intellij.ui.dsl.builder.Panel

interface Wizard {
    fun step(panelConfig: Panel.() -> Unit) : WizardStep
}
