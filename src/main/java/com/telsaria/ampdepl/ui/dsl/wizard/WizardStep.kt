/*
 * Lets a step's visibility be fixed or tied to a predicate or property; each call returns the step
 * for chaining.
 */
package com.telsaria.ampdepl.ui.dsl.wizard

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.layout.ComponentPredicate

interface WizardStep {
    fun visible(isVisible:Boolean) : WizardStep
    fun visibleIf(predicate: ComponentPredicate) : WizardStep
    fun visibleIf(property: ObservableProperty<Boolean>) : WizardStep
}
