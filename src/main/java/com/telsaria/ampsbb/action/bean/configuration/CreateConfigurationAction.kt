/*
 * Creates a Spring configuration class through the shared component dialog, then puts the caret
 * inside the new class. createElements shows the dialog and returns the created class as a
 * one-element array, or an empty array when the dialog gives no result. afterCreation then reads
 * the first created element back as a PsiClass and moves the caret in its editor.
 */
package com.telsaria.ampsbb.action.bean.configuration

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.action.bean.component.CreateComponentDialog
import com.telsaria.ampsbb.action.bean.component.SpringBeanType
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiEditorUtil

class CreateConfigurationAction :
    SbbElementCreationAction("Configuration", AllIcons.FileTypes.Properties) {

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val pc = CreateComponentDialog(
            project, directory, SpringBundle.message("new.configuration"),
            SpringBeanType.CONFIGURATION, SpringBeanType.ONLY_CONFIGURATION
        ).showAndGetResult() ?: return emptyArray()
        return arrayOf(pc)
    }

    override fun skipLicenseCheck() = true

    override fun afterCreation(e: AnActionEvent, createdElements: Array<PsiElement>?) {
        super.afterCreation(e, createdElements)
        val pc = createdElements?.firstOrNull() as? PsiClass ?: return
        // The caret target falls back in order: the left brace from TemplateHelper, then the end
        // of the name identifier, then the last child's offset. If all of these are null, the
        // caret stays where it is.
        val startOffset = (TemplateHelper.getInstance(pc)?.getLBrace(pc))?.textOffset
            ?: pc.nameIdentifier?.let { it.textRange?.endOffset ?: pc.lastChild?.textOffset }
            ?: pc.lastChild?.textOffset
        if (startOffset != null) {
            PsiEditorUtil.findEditor(pc)?.caretModel?.moveToOffset(startOffset)
        }
    }
}
