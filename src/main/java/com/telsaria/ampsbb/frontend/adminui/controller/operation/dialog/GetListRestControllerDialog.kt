/*
 * Builds the dialog for the GET_LIST controller method. The repository and DTO choices come first,
 * and a separator divides them from the request settings. Those settings are the request and base
 * path fields, a list filter, a proxy service and a pagination check box. All of them are bound
 * through the shared CrudOperationViewModel.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation.dialog

import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.adminui.controller.dtoComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.listFilterComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.paginationCheckBox
import com.telsaria.ampsbb.frontend.adminui.controller.proxyServiceComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.repositoryComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.operation.CrudOperationViewModel
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class GetListRestControllerDialog(
    project: Project,
    private val vm: CrudOperationViewModel
) : BaseCrudOperationRestControllerDialog(
    project,
    CrudControllerMethodType.GET_LIST.itemName,
    vm
) {
    /**
     * vm is already assigned when this block runs, so the panel can read it.
     */
    init {
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        repositoryComboBox(vm)
        dtoComboBox(vm)

        separator()

        // requestAndBasePathTextFields is not imported, so it resolves to the base dialog or this
        // package.
        requestAndBasePathTextFields()
        listFilterComboBox(vm)
        proxyServiceComboBox(vm)
        paginationCheckBox(vm)

        // The view model is told only after the panel applies its values.
        onApply { vm.notifyViewApplied() }
    }
}
