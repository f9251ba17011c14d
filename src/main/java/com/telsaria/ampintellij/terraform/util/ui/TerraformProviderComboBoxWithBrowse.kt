/*
 * Wraps the provider combo box with an add button; clicking it asks the combo box to create a
 * provider, which is appended and selected.
 */
package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton

class TerraformProviderComboBoxWithBrowse(project: Project, tfConfiguration: TFConfiguration, providerBean: TerraformProviderBean) :
    ComponentWithBrowseButton<TerraformProviderComboBox>(TerraformProviderComboBox(project, tfConfiguration, providerBean), null) {

    init {
        addActionListener {
            childComponent.addProvider()
        }
        setButtonIcon(AllIcons.General.Add)
    }

    /**
     * Gives bindItem direct access to the wrapped combo box for selection and listeners.
     */
    val comboBox: TerraformProviderComboBox
        get() = childComponent
}
