/*
 * Shows a dialog, 500 wide, that edits a YCKubernetesKubeconfigViewModel through two rows: a text
 * field for the context name and a connection combo box. Each control is bound to a view model
 * property, so the caller reads the user's choices from the view model rather than from the
 * dialog.
 */
package com.telsaria.ampintellij.yc.terraform.actions

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yc.ui.components.bindItem
import com.telsaria.ampintellij.yc.ui.components.ycConnectionComboBox
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class YCKubernetesKubeconfigDialog(project: Project,
                                   private val viewModel: YCKubernetesKubeconfigViewModel) : HDialogWrapper(project) {

    init {
        title = "Add Kubernetes Cluster Context to Kubeconfig"
        setWidth(500)
        // init() comes after the title and width are set; DialogWrapper.init() builds the UI by
        // calling createCenterPanel, which needs the viewModel field.
        init()
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            row("Context name:") {
                textField()
                        .bindText(viewModel.nameProp)
                        .align(AlignX.FILL)
            }
            row("Yandex Cloud Connection:") {
                // The selection is bound to connectionNameProp, which holds only a name string;
                // the view model maps that name to a stored connection.
                this.ycConnectionComboBox(project)
                        .bindItem(viewModel.connectionNameProp)
                        .align(AlignX.FILL)
            }
        }
    }
}
