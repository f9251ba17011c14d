/*
 * Dialog for the create-many CRUD operation. The user picks a repository and a DTO, then a request
 * path and a proxy service. Applying the panel notifies the view model. Its layout is the same as
 * the single-create dialog's.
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

class CreateManyRestControllerDialog(
    project: Project,
    private val vm: CrudOperationViewModel
) : BaseCrudOperationRestControllerDialog(
    project,
    CrudControllerMethodType.CREATE_MANY.itemName,
    vm
) {
    init {
        // Called here rather than in the base class because DialogWrapper.init builds the center
        // panel, which reads this class's vm. From the base constructor, that field would still be
        // unassigned.
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        repositoryComboBox(vm)
        dtoComboBox(vm)
        separator()
        requestAndBasePathTextFields()
        proxyServiceComboBox(vm)
        // Reports to the view model when the panel's bound values are applied.
        onApply(vm::notifyViewApplied)
    }
}
