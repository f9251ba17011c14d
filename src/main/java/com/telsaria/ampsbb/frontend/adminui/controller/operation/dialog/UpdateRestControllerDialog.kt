/*
 * Builds the dialog for the update operation of a REST controller. Its panel offers repository,
 * DTO and proxy-service combo boxes, which share the view model, and the request and base path
 * text fields, and it notifies that view model when the panel is applied.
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

class UpdateRestControllerDialog(
    project: Project,
    private val vm: CrudOperationViewModel,
) : BaseCrudOperationRestControllerDialog(project, CrudControllerMethodType.UPDATE.itemName, vm) {
    init {
        // DialogWrapper.init() builds the content through createCenterPanel, which reads vm, so it
        // runs here after the constructor has assigned vm.
        init()
    }
    override fun createCenterPanel(): JComponent {
        return panel {
            repositoryComboBox(vm)
            dtoComboBox(vm)
            separator()
            requestAndBasePathTextFields()
            proxyServiceComboBox(vm)

            // Runs when the panel is applied, so the view model learns that the user confirmed the
            // dialog.
            onApply { vm.notifyViewApplied() }
        }
    }

}
