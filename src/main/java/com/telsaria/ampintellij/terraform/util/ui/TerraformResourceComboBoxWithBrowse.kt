/*
 * Pairs a TerraformResourceComboBox with an add button that pops up the combo box's actions. The
 * inner combo box is built with withBrowseActionItems set to false. Callers run refresh after
 * adding item sources, and it shows the button only when actions exist.
 */
package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import javax.swing.JComponent

class TerraformResourceComboBoxWithBrowse(
    project: Project,
    tfConfiguration: TFConfiguration,
    fileName: String? = null,
) : ComponentWithBrowseButton<TerraformResourceComboBox>(
    TerraformResourceComboBox(project, tfConfiguration, fileName, false),
    null
) {

    val comboBox: TerraformResourceComboBox
        get() = childComponent

    init {
        // The popup uses the combo box's data context, which supplies the project, and opens under
        // the button that was clicked.
        addActionListener { e ->
            JBPopupFactory.getInstance()
                .createActionGroupPopup(
                    null,
                    DefaultActionGroup(comboBox.actions),
                    comboBox.dataContext,
                    JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                    true
                )
                .showUnderneathOf(e.source as JComponent)
        }
        setButtonIcon(AllIcons.General.Add)
    }

    fun refresh() {
        // Hides the button whenever there is nothing to list.
        setButtonVisible(comboBox.actions.isNotEmpty())
    }
}
