/*
 * Adds transactional and read-only checkboxes to the common bean method panel and keeps them in
 * step with the selected ServiceDelegationMethodModel. Two properties sit between the checkboxes
 * and the model. Selecting a method loads them from the model. Toggling one writes the new value
 * to the model and reports the previous and new values through state.modelUpdated. The read-only
 * row is enabled only while transactional is checked.
 */
package com.telsaria.ampsbb.delegate.service

import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.ui.CommonBeanDelegateMethodComponent
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected

class ServiceDelegateMethodComponent(state: DelegateDialogState) :
    CommonBeanDelegateMethodComponent(state) {

    private val isTransactional = propertyGraph.property(false)
    private val isReadOnly = propertyGraph.property(false)

    init {
        // Switching the selected method reloads the transactional and read-only checkboxes from
        // its model, or false for a non-service model.
        methodModelProperty.afterChange {
            isTransactional.set((it as? ServiceDelegationMethodModel)?.isTransactional ?: false)
            isReadOnly.set((it as? ServiceDelegationMethodModel)?.isReadOnly ?: false)
        }
        // When the selected model is not a service model, getModel yields null, nothing is stored,
        // and modelUpdated receives null as the previous value.
        isTransactional.afterChange {
            val model = getModel()
            val prevTransactional = model?.isTransactional
            model?.isTransactional = it
            state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevTransactional, it))
        }
        isReadOnly.afterChange {
            val model = getModel()
            val prevReadOnly = model?.isReadOnly
            model?.isReadOnly = it
            state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevReadOnly, it))
        }
    }

    /**
     * Null when nothing is selected or the selected model is not a ServiceDelegationMethodModel.
     */
    private fun getModel() = methodModelProperty.get() as? ServiceDelegationMethodModel

    override fun methodDefinition(panel: Panel): Row {
        super.methodDefinition(panel)
        panel.row {
            checkBox(SpringBundle.message("spring.delegate.definition.service.transactional"))
                .bindSelected(isTransactional)
        }
        // The enabled state starts from the current transactional value and then follows it
        // through a listener; each call to methodDefinition registers another such listener.
        return panel.row {
            checkBox(SpringBundle.message("spring.delegate.definition.service.transactional.readOnly"))
                .bindSelected(isReadOnly)
        }.enabled(isTransactional.get()).also { row ->
            isTransactional.afterChange { row.enabled(it) }
        }
    }
}
