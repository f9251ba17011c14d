/*
 * Builds the dialog section that edits a delegation method's name and keeps that name in step with
 * the model being edited, using two linked observable properties. A model passed to setModel
 * pushes its name into the text field's property. An edit to that field writes the name back onto
 * the model and tells the shared dialog state twice: once with the model and once with the old and
 * new name. validateAll only returns results after createPanel has stored the panel.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegateMethodComponent
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.components.JBScrollPane
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.border.Border

open class BaseDelegateMethodComponent(val state: DelegateDialogState) : DelegateMethodComponent {
    protected val context : DelegationContext = state.context
    protected val project : Project = context.project
    protected val propertyGraph = PropertyGraph()
    /**
     * The model under edit; null leaves the name field empty.
     */
    protected val methodModelProperty: GraphProperty<DelegationMethodModel?> = propertyGraph.property(null)
    protected val methodName: GraphProperty<String> = propertyGraph.property("")
    protected var panel: DialogPanel? = null

    init {
        // Copies the new model's name, or "" for null, into methodName, which in turn fires the
        // listener below.
        methodModelProperty.afterChange {
            methodName.set(it?.methodName ?: "")
        }
        // Also runs when setModel loads a model, so loading notifies the state as well as typing
        // does; with a null model the state still receives null and a rename record.
        methodName.afterChange {
            val methodModel = methodModelProperty.get()
            // Captured before being overwritten so the rename record carries both names, e.g.
            // "find" then "findAll".
            val prevMethodName = methodModel?.methodName
            methodModel?.methodName = it
            state.modelUpdated(methodModel)
            state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevMethodName, it))
        }
    }


    override fun createPanel(): DialogPanel {
        panel = panel {
            group(SpringBundle.message("spring.delegate.definition"), false) {
                row(SpringBundle.title("spring.delegate.definition.name")) { textField().bindText(methodName).align(AlignX.FILL).mandatory() }
            }

        }
        // Registers the panel's validators with this component as their parent.
        panel!!.registerValidators(this)
        return panel!!
    }

    override fun onModelUpdated(updatedModel: Any?) {

    }

    override fun dispose() {
        Disposer.dispose(this)
    }

    override fun validateAll(): List<ValidationInfo> {
        // Returns an empty list when createPanel has not run yet.
        return panel?.validateAll() ?: emptyList()
    }

    override fun setModel(model: DelegationMethodModel?) {
        methodModelProperty.set(model)
    }
}

/**
 * Null arguments leave the scroll pane's own minimum size and border in place.
 */
fun JComponent.wrapWithScrollPane(minimumSize: Dimension?=null, border: Border?=null): JBScrollPane {
    val scroll = JBScrollPane()
    scroll.setViewportView(this)
    minimumSize?.let { scroll.setMinimumSize(it) }
    border?.let { scroll.setBorder(it) }
    return scroll
}
