/*
 * Adds an attribute of one kind to a Mongo document class open in the selected text editor.
 * actionPerformed resolves the editor and, through MongoDbUtils, the selected document, which must
 * have a name. It refuses a second id or version member with a warning, then opens
 * MongoAttributeDialog with the document's PSI wrapper. On OK, it writes the dialog's model into
 * the class inside a write command and moves the caret to the new member.
 */
package com.telsaria.ampsbb.palette.mongo

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.telsaria.ampsbb.util.MongoDbUtils
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiFile
import javax.swing.Icon

class AddAttributeItem(
    private val attributeType: NewAttributeType,
    category: String = Item.ATTRIBUTES_CATEGORY
) : Item(category) {

    /**
     * The palette caption is the attribute type's id, and the icon below comes from the same type.
     */
    override fun getCaption(): String = attributeType.id

    override fun getIcon(): Icon = attributeType.icon

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Any null along this chain, or a non-text editor, ends the action without a message.
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val textEditor = editor.editor ?: return
        val selectedDocument = with(MongoDbUtils) {
            psiFile.getSelectedMongoDocumentOrFirst(textEditor) } ?: return
        val className = selectedDocument.name ?: return

        // An id attribute is refused when the class already has an id member. The class name shown
        // in the warning is why an unnamed document returns above.
        if (NewAttributeType.isId(attributeType) && PojoBeanUtils.getIdMember(selectedDocument) != null) {
            val description =
                EntityResourceBundle.message("AddAttributeItem.idAlreadyExistDescr", className)
            val title = EntityResourceBundle.message("AddAttributeItem.attributeAlreadyExist.title", NewAttributeType.ID)
            Messages.showWarningDialog(project, description, title)
            return
        }
        // The same check applies to the version kind: only one version member is allowed per
        // class.
        if (NewAttributeType.isVersion(attributeType) && PojoBeanUtils.getVersionMember(selectedDocument) != null) {
            val description = EntityResourceBundle.message(
                "AddAttributeItem.attributeAlreadyExist.description",
                NewAttributeType.VERSION,
                className
            )
            val title =
                EntityResourceBundle.message("AddAttributeItem.attributeAlreadyExist.title", NewAttributeType.VERSION)
            Messages.showWarningDialog(project, description, title)
            return
        }

        // The writer and the PSI wrapper are both resolved before the dialog opens, so the user
        // never fills in a dialog whose result cannot be written.
        val documentWriter = MongoDocumentWriter.getInstance(psiFile) ?: return
        val pojoClass = MongoDocumentPsi.getInstance(selectedDocument) ?: return
        val defaultDirectory = psiFile.containingDirectory
        val dialog = MongoAttributeDialog(
            project,
            pojoClass,
            attributeType,
            defaultDirectory!!
        )
        // If the dialog is cancelled, the file is left untouched and no model is built.
        if (!dialog.showAndGet()) return
        val model = dialog.createAttributeModel()
        // Computing the offset and creating the member run inside one write command, so the
        // insertion is a single undoable edit.
        WriteCommandAction.runWriteCommandAction(project, {
            // When insertToCaretPosition is true, the attribute goes at the caret. When it is
            // false, it goes after the last existing attribute.
            val position = if (insertToCaretPosition) {
                EntityAttributeEditDialog.InsertPosition.Caret
            } else {
                EntityAttributeEditDialog.InsertPosition.LastExistedAttribute
            }
            val offset = EntityUtil.getCaretOffset(selectedDocument, textEditor, position)
            val attributeMember = documentWriter.createAttribute(model, pojoClass, offset)
            // A null result skips both the caret move and navigation, since null is never
            // Navigatable.
            if (attributeMember != null) {
                textEditor.caretModel.moveToOffset(attributeMember.textOffset)
            }
            if (attributeMember is Navigatable) {
                attributeMember.navigate(true)
            }
        })
    }
}
