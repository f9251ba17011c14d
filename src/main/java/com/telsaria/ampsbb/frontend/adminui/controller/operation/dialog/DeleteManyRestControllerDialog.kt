/*
 * Dialog for the delete-many CRUD operation. Unlike the create dialogs, it asks for no DTO: only
 * the repository, the request path and the proxy service. Apply is reported to the view model.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation.dialog

import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.adminui.controller.operation.CrudOperationViewModel
import com.telsaria.ampsbb.frontend.adminui.controller.proxyServiceComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.repositoryComboBox
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class DeleteManyRestControllerDialog(
    project: Project,
    private val vm: CrudOperationViewModel
) : BaseCrudOperationRestControllerDialog(
    project,
    CrudControllerMethodType.DELETE_MANY.itemName,
    vm
) {
    init {
        // Deferred to this subclass so that createCenterPanel sees an assigned vm when init builds
        // the panel.
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        repositoryComboBox(vm)
        separator()
        requestAndBasePathTextFields()
        proxyServiceComboBox(vm)
        // Tells the view model when the panel's bound values are applied.
        onApply(vm::notifyViewApplied)
    }
}
