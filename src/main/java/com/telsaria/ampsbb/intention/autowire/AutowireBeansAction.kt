/*
 * Adds an IDE action that autowires beans into a selected class, which must be a bean, a MapStruct
 * mapper or a custom repository implementation and not an interface. customUpdate decides
 * visibility from that test on a background thread. createElements loads the module's component
 * descriptors under a progress task and shows them in a wizard. It then lets each chosen item
 * write itself into the class's file, so the method itself always returns null.
 */
package com.telsaria.ampsbb.intention.autowire

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.autowire.AutowireBeanWizard
import com.telsaria.ampsbb.service.CustomRepositoryUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * Opens a wizard for choosing beans and autowires the chosen ones into the selected class.
 * Enabled only for non-interface bean classes.
 */
class AutowireBeansAction(
    text: String = SpringBundle.message("autowire.bean"),
    icon: Icon = SpringIcons.Actions.autowireBean
) : SbbElementCreationAction(text, icon) {

    override fun skipLicenseCheck() = true

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // A missing selected class counts as false, so the action is hidden rather than shown
        // disabled.
        e.presentation.isEnabledAndVisible = ActionUtils.getSelectedPsiClass(e)?.canAutowireBean() ?: false
    }

    private fun PsiClass.canAutowireBean(): Boolean {
        // Interfaces are rejected even when one of the three bean checks matches them.
        return (BeanSearch.isBean(this) || MapStructUtil.isMapStructMapper(this) || CustomRepositoryUtils.isCustomRepositoryImplementation(this)) && !isInterface
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        val selectedClass = ActionUtils.getSelectedPsiClass(event) ?: return null
        val module = selectedClass.module ?: return null
        // Test sources are left out of the search, and this call blocks behind a modal progress
        // task until the descriptors are loaded.
        val items = SelectClassDescriptorTask.getDescriptors(module, includeTests = false)
        val dialog = AutowireBeanWizard(project)
        dialog.setItems(items)
        // True only when the event's place is "popup". Each item receives this flag when it
        // applies itself.
        val insertCaretPosition = ActionUtils.isActionInPlace(event, "popup")
        // Cancelling the wizard applies nothing.
        if (dialog.showAndGet()) {
            val selectedBeans = dialog.selectedItems
            selectedBeans.forEach { item ->
                item.actionPerformed(project, selectedClass.containingFile, insertCaretPosition)
            }
        }
        return null
    }

    /**
     * Runs customUpdate off the UI thread, where its PSI and bean lookups are done.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

}
