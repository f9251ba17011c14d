/*
 * Base for vertical panels of property controls. A subclass supplies its components once, during
 * construction, and addNewLine then consumes them from the front in horizontal rows.
 * createCheckBox builds check boxes that write into a GraphProperty and can follow visibility or
 * disable predicates.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.ui.VerticalLayoutPanel
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JComponent

abstract class PropertyPanel : VerticalLayoutPanel() {

    private lateinit var panelComponents: MutableList<JComponent>

    /**
     * This runs in the base constructor, so getPanelComponents executes before any subclass
     * property initializers; it must not rely on subclass fields.
     */
    init {
        initPanelComponents()
    }

    private fun initPanelComponents() {
        panelComponents = getPanelComponents()
    }

    abstract fun getPanelComponents(): MutableList<JComponent>

    protected fun addNewLine(componentCount: Int) {
        if (panelComponents.isEmpty()) {
            return
        }
        // The count is clamped, so asking for 5 with 3 left takes 3.
        val resultCount: Int = if (componentCount > panelComponents.size) panelComponents.size else componentCount
        val result: MutableList<JComponent> = mutableListOf()
        (0 until resultCount).forEach {
            result += panelComponents[it]
        }
        add(HorizontalPropertyPanel(*(result.toTypedArray())))
        // Taken components are removed so the next call starts with the following ones.
        panelComponents.removeAll(result)
    }

    protected fun createCheckBox(text: String,
                                 property: GraphProperty<Boolean>,
                                 visiblePredicate: ComponentPredicate? = null,
                                 disablePredicate: ComponentPredicate? = null): JBCheckBox {

        // The box starts from the property value, but only box changes are written back; later
        // property changes don't update the box.
        return JBCheckBox(text, /*isSelected =*/ property.get()).apply {
            addChangeListener { property.set(this.isSelected) }
            visiblePredicate?.let { this.visibleIf(it) }
            // disableIf returns Unit, so the elvis branch runs only when no predicate is given.
            disablePredicate?.let { this.disableIf(it) }
                    // without a disable predicate the check box stays enabled
                    ?: run {
                this.isEnabled = true
            }
        }
    }

    private fun JBCheckBox.visibleIf(predicate: ComponentPredicate) {
        // Applies the current predicate value first, then tracks its changes.
        this.isVisible = predicate()
        predicate.addListener { this.isVisible = it }
    }

    /**
     * Open so that subclasses can change how disabling is applied.
     */
    protected open fun JBCheckBox.disableIf(predicate: ComponentPredicate) {
        this.isEnabled = !predicate()
        predicate.addListener { this.isEnabled = !it }
    }

}
