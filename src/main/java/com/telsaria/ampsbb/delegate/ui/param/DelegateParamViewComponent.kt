/*
 * Base of the per-parameter editors in the delegate dialog. renderComponent builds a label from
 * renderText, and a click on the label opens createPanel's panel in a popup with a
 * PopupCloseListener given this component. The name property is seeded lazily from the parameter
 * model. Every change writes it back and reports the old and new names to the dialog state.
 */
package com.telsaria.ampsbb.delegate.ui.param

import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.JBLabel
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/**
 * The editor of one parameter of a delegate method: the table cell shows [renderText], a click on
 * it opens [createPanel] in a popup; closing the popup runs [onClose] and announces the parameter
 * (see [PopupCloseListener]).
 */
abstract class DelegateParamViewComponent(
    val state: DelegateDialogState,
    open val delegateParam: DelegationParamModel
) : Disposable {

    /**
     * Holds this editor's observable properties; subclasses create their properties on the same
     * graph.
     */
    protected val propertyGraph = PropertyGraph()

    /**
     * Read from the state on each access rather than kept.
     */
    protected val project: Project get() = state.project
    protected val module: Module get() = state.context.module

    /**
     * The parameter's result name; edits are written back to the model and announced.
     */
    protected val name: GraphProperty<String> = propertyGraph.lazyProperty { delegateParam.resultName }

    init {
        // Runs after each change. prev is read before the model is overwritten, so the update
        // carries both names, for example "user" then "customer".
        name.afterChange {
            val prev = delegateParam.resultName
            delegateParam.resultName = it
            state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prev, it))
        }
    }

    /** The html text of the table cell. */
    abstract fun renderText(): String

    /** The panel shown in the popup that edits the parameter. */
    abstract fun createPanel(): DialogPanel

    /** Called when the popup closes. */
    open fun onClose() {}

    /**
     * renderText is read once, when the label is built. Later model changes show only in a newly
     * rendered label.
     */
    fun renderComponent(): JComponent = JBLabel(renderText()).apply {
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // createPanel is called on every click, so each popup is built from the model's
                // current values.
                val panel = createPanel()
                // Focus goes to the panel's preferred focused component. The popup opens below the
                // label itself (this@apply), not at the mouse.
                JBPopupFactory.getInstance()
                    .createComponentPopupBuilder(panel, panel.preferredFocusedComponent)
                    .setRequestFocus(true)
                    .setMovable(true)
                    .addListener(PopupCloseListener(this@DelegateParamViewComponent))
                    .createPopup()
                    .showUnderneathOf(this@apply)
            }
        })
    }

    /**
     * Nothing to release here; subclasses may override.
     */
    override fun dispose() {}
}
