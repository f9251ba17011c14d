/*
 * Dialog for the single-create CRUD operation. It selects a repository and a DTO, then a request
 * path and a proxy service, and reports apply to the shared view model.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation.dialog

import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.frontend.adminui.controller.dtoComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.operation.CrudOperationViewModel
import com.telsaria.ampsbb.frontend.adminui.controller.proxyServiceComboBox
import com.telsaria.ampsbb.frontend.adminui.controller.repositoryComboBox
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class CreateRestControllerDialog(
    project: Project,
    private val vm: CrudOperationViewModel
) : BaseCrudOperationRestControllerDialog(
    project,
    CrudControllerMethodType.CREATE.itemName,
    vm
) {
    init {
        // Must run after this class's vm is assigned, because init builds the center panel, and
        // that panel reads vm. Calling it from the base constructor would therefore fail.
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        repositoryComboBox(vm)
        dtoComboBox(vm)
        separator()
        requestAndBasePathTextFields()
        proxyServiceComboBox(vm)
        // Notifies the view model once the panel's bindings have been applied.
        onApply(vm::notifyViewApplied)
    }
}
