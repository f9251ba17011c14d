// Stand-in for the IntelliJ Platform's DialogPanel: the panel the UI DSL builds, with apply/reset/isModified and validation of its bound fields.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBPanel
import java.awt.Component
import java.awt.LayoutManager
import javax.swing.JComponent

open class DialogPanel @JvmOverloads constructor(layout: LayoutManager? = null) : JBPanel<DialogPanel>(layout) {
    var preferredFocusedComponent: JComponent? = null

    /** Runs for every bound component on apply(). */
    val applyCallbacks: MutableList<() -> Unit> = mutableListOf()
    val resetCallbacks: MutableList<() -> Unit> = mutableListOf()
    val isModifiedCallbacks: MutableList<() -> Boolean> = mutableListOf()

    /** Validations that run on apply (validateAll()) and those that run while the user types. */
    val validationsOnApply: MutableList<Pair<JComponent, () -> ValidationInfo?>> = mutableListOf()
    val validationsOnInput: MutableList<Pair<JComponent, () -> ValidationInfo?>> = mutableListOf()

    /** Subscriptions that start input validation: each gets a parent Disposable and the validate action. */
    val validationRequestors: MutableList<(Disposable?, () -> Unit) -> Unit> = mutableListOf()

    /** Shows a validation result on a component (an error line below it); set by the DSL. */
    var validationView: (JComponent, ValidationInfo?) -> Unit = { c, info -> c.toolTipText = info?.message }

    private var registered = false

    fun apply() = applyCallbacks.forEach { it() }

    fun reset() = resetCallbacks.forEach { it() }

    fun isModified(): Boolean = isModifiedCallbacks.any { it() }

    private fun isActive(c: JComponent): Boolean {
        var p: Component? = c
        while (p != null && p !== this) {
            if (!p.isVisible) return false
            p = p.parent
        }
        return c.isEnabled
    }

    /** Runs every apply-time validation of the visible, enabled components and shows the results. */
    fun validateAll(): MutableList<ValidationInfo> {
        val result = mutableListOf<ValidationInfo>()
        val failed = mutableSetOf<JComponent>()
        for ((c, validation) in validationsOnApply + validationsOnInput) {
            if (c in failed || !isActive(c)) continue
            val info = validation()
            if (info != null) {
                result += info
                failed += c
                validationView(c, info)
            }
        }
        (validationsOnApply + validationsOnInput).map { it.first }.filter { it !in failed }.forEach { validationView(it, null) }
        return result
    }

    /** Validates a component's input-time rules now and shows the result. */
    fun validateOnInput(component: JComponent) {
        val info = if (isActive(component)) validationsOnInput.filter { it.first === component }.firstNotNullOfOrNull { it.second() } else null
        validationView(component, info)
    }

    /** Starts input-time validation: each requestor calls back when its component changes. */
    @JvmOverloads
    fun registerValidators(parentDisposable: Disposable, componentValidityChangedCallback: ((Map<JComponent, ValidationInfo>) -> Unit)? = null) {
        if (registered) return
        registered = true
        for (requestor in validationRequestors) {
            requestor(parentDisposable) {
                if (componentValidityChangedCallback != null) {
                    val map = LinkedHashMap<JComponent, ValidationInfo>()
                    for ((c, v) in validationsOnInput) if (isActive(c) && c !in map) v()?.let { map[c] = it }
                    componentValidityChangedCallback(map)
                }
            }
        }
    }
}
