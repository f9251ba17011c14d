/*
 * Palette item that adds the attributes chosen in an auditing dialog to an entity class. It finds
 * the class in the file open in the selected text editor and builds a SpringAuditingDialog for it
 * under a read action. It then writes each attribute the user returns inside one write command.
 * Finding the class, building the dialog and writing an attribute are open methods, so a subclass
 * can replace any of these steps while actionPerformed keeps their order.
 */
package com.telsaria.ampsbb.palette.audit

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampjpb.util.getSelectedEntityOrFirst
import com.telsaria.ampsbb.ui.audit.SpringAuditingDialog
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

open class SpringAuditItem : Item("Audit", JpaIcons.Persistence.StandardBasic) {

    override fun getCaption(): String {
        return "Spring Auditing"
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val fem = FileEditorManager.getInstance(project)
        // Only a text editor supplies the caret this needs; with any other editor selected, or
        // none, the action does nothing.
        val selectedEditor = fem.selectedEditor as? TextEditor ?: return
        val editor = selectedEditor.editor

        val entityClass = findPsiClass(psiFile, editor) ?: return

        // The dialog is built inside a read action because its constructor receives the PSI class;
        // it is shown afterwards, outside that read action.
        val dialog = ReadAction.compute<SpringAuditingDialog, RuntimeException> {
            getAuditDialog(entityClass)
        }

        // A null result from the dialog ends the action without writing anything; the cast assumes
        // the result holds EntityAttribute models.
        @Suppress("UNCHECKED_CAST")
        val entityAttributeModels = dialog.showAndGetResult() as List<EntityAttribute>? ?: return

        val containingFile = entityClass.containingFile
        val createdAttributes = arrayListOf<PsiElement>()
        WriteCommandAction.writeCommandAction(project, containingFile)
                .withGroupId("Studio entity properties editor's write action")
                .run<RuntimeException> {
                    entityAttributeModels.forEach {

                        // The offset is recomputed for each attribute after the previous one was
                        // written, so each new attribute is placed against the attributes present
                        // at that moment, including ones added earlier in this loop.
                        val caretOffset = EntityUtil.getCaretOffset(
                                entityClass,
                                containingFile!!.findExistingEditor(),
                                EntityAttributeEditDialog.InsertPosition.LastExistedAttribute
                        )

                        // An attribute for which the writer returns null is skipped, and the
                        // remaining attributes are still added.
                        val addedAttribute = createAttribute(entityClass, it, caretOffset) ?: return@forEach
                        createdAttributes.add(addedAttribute)
                    }
                }
    }

    protected open fun findPsiClass(psiFile: PsiFile, editor: Editor): PsiClass? {
        return psiFile.getSelectedEntityOrFirst(editor)
    }

    protected open fun getAuditDialog(entityClass: PsiClass): SpringAuditingDialog {
        return SpringAuditingDialog(entityClass)
    }

    protected open fun createAttribute(
            entityClass: PsiClass,
            entityAttribute: EntityAttribute,
            caretOffset: Int
    ): PsiElement? {
        // The writer and the entity model are both obtained from the class itself; the cast
        // assumes EntityPsi yields an Entity for it.
        return EntityWriter.getInstance(entityClass).doAddAttribute(
                EntityPsi.getInstance(entityClass) as Entity,
                entityClass,
                entityAttribute,
                caretOffset
        )
    }

    companion object{
        val INSTANCE = SpringAuditItem()
    }
}
