/*
 * Wizard page whose panel is built lazily from a DSL config and whose visibility is held in an
 * observable property that listeners can follow.
 */
package com.telsaria.ampdepl.ui.dsl.wizard.impl

import com.telsaria.ampdepl.ui.dsl.wizard.WizardStep
import com.intellij.ide.wizard.StepAdapter
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.layout.ComponentPredicate

class WizardStepImpl(private val panelConfig : Panel.() -> Unit) : StepAdapter(), WizardStep {
    /**
     * Starts true, so a step is shown unless made hidden.
     */
    private var myVisible = AtomicProperty(true)

    val isVisible : Boolean get() = myVisible.get()

    private val myComponent: DialogPanel by lazy { panel(panelConfig) }

    /**
     * The panel is built from panelConfig on the first call and reused afterwards.
     */
    override fun getComponent(): DialogPanel = myComponent

    /**
     * The action runs after the visibility property changes, receiving the new value.
     */
    fun addVisibilityListener(action: (Boolean) -> Unit) {
        myVisible.afterChange(action)
    }

    override fun visible(isVisible: Boolean): WizardStep {
        myVisible.set(isVisible)
        return this
    }

    /**
     * Applies the predicate's current value at once, then keeps visibility in step with later
     * predicate changes.
     */
    override fun visibleIf(predicate: ComponentPredicate): WizardStep = this.also {
        visible(predicate())
        predicate.addListener { visible(it) }
    }

    override fun visibleIf(property: ObservableProperty<Boolean>): WizardStep {
        // Adapts the property to a predicate so both overloads share one path.
        return visibleIf(ComponentPredicate.fromObservableProperty(property))
    }



}
