/*
 * Adds one attribute of a fixed NewAttributeType to a JDBC table class in the focused editor.
 * Inside a read action, actionPerformed finds the target class and records whether it already has
 * an id or version member. It refuses a second id or version with a warning. Otherwise
 * JdbcAttributeDialog collects the attribute, JdbcTableWriter writes it inside a write action
 * either at the caret or after the last attribute, and navigation to the new field is deferred
 * with invokeLater.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.NewAttributeType
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isId
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isVersion
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampsbb.model.jdbc.JdbcTableWriter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import javax.swing.Icon

/**
 * The caption and icon both come from attributeType, and the palette category defaults to
 * ATTRIBUTES_CATEGORY unless a caller passes another.
 */
class AddAttributeItem(
    private val attributeType: NewAttributeType,
    category: String = ATTRIBUTES_CATEGORY
) : Item(category) {

    override fun getCaption(): String
        = attributeType.id

    override fun getIcon(): Icon
        = attributeType.icon

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Takes the project's currently selected text editor, which is found apart from psiFile.
        // If no text editor is selected, nothing happens.
        val editor = getEditor(project) ?: return
        // All PSI lookups run under the read lock. The block yields null, and the method returns,
        // when no table class is found or the class has no name, as an anonymous class does.
        val tableInfo = ReadAction.compute<TableInfo?, RuntimeException> {
            val tableClass = getSelectedJdbcTableOrFirst(psiFile, editor) ?: return@compute null
            val className = tableClass.name ?: return@compute null
            TableInfo(tableClass, className, hasId(tableClass), hasVersion(tableClass))
        } ?: return

        // This check only blocks an id-type attribute when PojoBeanUtils already finds an id
        // member in the class. Other types skip it.
        if (attributeType.isId() && tableInfo.hasId) {
            showAlreadyDefinedIdWarning(project, tableInfo.className)
            return
        }

        // In the same way, a version-type attribute is refused only when a version member already
        // exists.
        if (attributeType.isVersion() && tableInfo.hasVersion) {
            showAlreadyDefinedVersionWarning(project, tableInfo.className)
            return
        }

        // writeAttribute gives back the new field or null. A safe cast keeps only a Navigatable,
        // and invokeLater moves navigation after the current event and write have finished.
        writeAttribute(psiFile, tableInfo.tableClass, project, insertToCaretPosition, editor)
            ?.let { it as? Navigatable }
            ?.let { ApplicationManager.getApplication().invokeLater { it.navigate(true) } }
    }

    private fun hasId(psiClass: PsiClass): Boolean {
        return PojoBeanUtils.getIdMember(psiClass) != null
    }

    private fun hasVersion(psiClass: PsiClass): Boolean {
        return PojoBeanUtils.getVersionMember(psiClass) != null
    }

    /**
     * The id warning has its own description key that takes only the class name, while the title
     * key is shared with the version warning.
     */
    private fun showAlreadyDefinedIdWarning(project: Project, className: String) {
        val message = EntityResourceBundle.message("AddAttributeItem.idAlreadyExistDescr", className)
        Messages.showWarningDialog(project, message, EntityResourceBundle.message("AddAttributeItem.attributeAlreadyExist.title", NewAttributeType.ID))
    }

    private fun showAlreadyDefinedVersionWarning(project: Project, className: String) {
        // The version warning uses the generic description key, filled first with the type and
        // then with the class name.
        val message = EntityResourceBundle.message("AddAttributeItem.attributeAlreadyExist.description", NewAttributeType.VERSION, className)
        Messages.showWarningDialog(project, message, EntityResourceBundle.message(
            "AddAttributeItem.attributeAlreadyExist.title", NewAttributeType.VERSION))
    }

    /**
     * Returns null when the file has no JdbcTableWriter or the dialog is cancelled, so the caller
     * then skips navigation.
     */
    private fun writeAttribute(psiFile: PsiFile, tableClass: PsiClass, project: Project, insertToCaretPosition: Boolean, editor: Editor): PsiField? {
        val tableWriter = JdbcTableWriter.getInstance(psiFile) ?: return null
        val tablePsi = JdbcTablePsi.getInstance(tableClass)
        val dialog = JdbcAttributeDialog(project, tablePsi, attributeType)
        if (dialog.showAndGet()) {
            val attributeModel = dialog.createAttributeModel()
            // When insertToCaretPosition is true the attribute goes at the caret; otherwise it
            // goes after the last existing attribute.
            val insertPosition =
                if (insertToCaretPosition) EntityAttributeEditDialog.InsertPosition.Caret
                else EntityAttributeEditDialog.InsertPosition.LastExistedAttribute
            return write(project) {
                // The offset is worked out inside the write block, right before createAttribute
                // uses it with the model and table PSI.
                val caretOffset = EntityUtil.getCaretOffset(tableClass, editor, insertPosition)
                tableWriter.createAttribute(attributeModel, tablePsi, caretOffset)
            }
        }
        return null
    }

    private fun getEditor(project: Project): Editor? {
        // Returns null when the selected editor is missing or is not a text editor, for example a
        // form or image editor.
        return (FileEditorManager.getInstance(project).selectedEditor as? TextEditor)?.editor
    }

    /**
     * Prefers the focused class if it is a JDBC table. Otherwise it falls back to the JDBC domain
     * class in that class's file, and it returns null when no class has focus.
     */
    private fun getSelectedJdbcTableOrFirst(psiFile: PsiFile, editor: Editor): PsiClass? {
        val selectedClass = EditorUtils.getFocusedPsiClass(psiFile, editor)
        if (PojoBeanUtils.isJdbcTable(selectedClass)) {
            return selectedClass
        } else {
            return selectedClass?.containingFile?.let { PojoBeanUtils.getDomainClass(it, DomainEntityType.JDBC) }
        }
    }

    /**
     * A snapshot taken under the read lock, so that the checks and dialogs after it can run
     * outside the lock.
     */
    private data class TableInfo(val tableClass: PsiClass,
                                 val className: String,
                                 val hasId: Boolean,
                                 val hasVersion: Boolean)
}
