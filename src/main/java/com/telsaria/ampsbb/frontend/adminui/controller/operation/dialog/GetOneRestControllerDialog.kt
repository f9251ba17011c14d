/*
 * Builds the dialog for the GET_ONE controller method, with repository, DTO, request path and
 * proxy service inputs bound through the shared CrudOperationViewModel.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation.dialog

import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.adminui.controller.dtoComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.proxyServiceComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.repositoryComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.operation.CrudOperationViewModel
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class GetOneRestControllerDialog(
    project: Project,
    private val vm: CrudOperationViewModel
) : BaseCrudOperationRestControllerDialog(
    project,
    CrudControllerMethodType.GET_ONE.itemName,
    vm
) {
    /**
     * Kotlin assigns vm before this block runs, so whatever init() builds can already read it.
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
        proxyServiceComboBox(vm)

        // Runs when the panel applies its bindings, not on each edit.
        onApply { vm.notifyViewApplied() }
    }
}
