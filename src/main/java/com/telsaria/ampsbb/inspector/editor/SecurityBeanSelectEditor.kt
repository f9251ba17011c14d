/*
 * Combo box editor for choosing a security bean, with text choices taken from the bound options
 * item plus a Create Bean action. The action opens a dialog for a new bean class and, on
 * confirmation, stores the dialog's model on the property item.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.CreateBeanClassDialog
import com.telsaria.ampsbb.inspector.items.SecurityBeanOptionsTableItem
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project

class SecurityBeanSelectEditor(project: Project) : ComboBoxEditor.WithSingleValue(project) {

    override fun prepareTextVariants(): List<String> {
        // Uses the presentation strings of the options map; an item that is not an
        // OptionsTableItem yields no choices.
        return myPropertyItem.let { it as? OptionsTableItem<*> }
                ?.optionsToPresentation
                ?.values
                ?.toList()
                ?: emptyList()
    }

    override fun prepareActionVariants(): List<AnAction> {
        return listOf(CreateBeanAction())
    }

    inner class CreateBeanAction : SFieldWithActions.FieldAction("createBean", "Create Bean", AllIcons.General.Add) {
        override fun actionPerformed(e: AnActionEvent) {
            // Each missing piece below ends the action silently without opening a dialog.
            val property = myPropertyItem as? SecurityBeanOptionsTableItem ?: return
            val beanPsiClassType = property.getBeanPsiClassType() ?: return
            val configurationPsiClass = property.getConfigurationPsiClass() ?: return
            val sourceRoot = configurationPsiClass.containingFile?.let {
                CreateBeanClassDialog(
                        project,
                        ModuleUtil.findModuleForFile(it)!!,
                        property.getNewClassName(),
                        beanPsiClassType)
            } ?: return
            // Cancelling leaves the property unchanged.
            if (sourceRoot.showAndGet()) {
                property.setBeanCreationModel(sourceRoot.model)
            }
        }
    }
}
