/*
 * Base for Liquibase dialogs that insert XML tags into a changelog and validate their fields.
 * doValidateAll merges the dialog's own checks with those of an optional ValidationHandler.
 * Helpers report an enabled required field that is blank and text that is not an integer.
 * addSubTag puts a new child tag next to the caret in the selected text editor: after the nearest
 * child found to the left, else before one to the right, else through the tag's own addSubTag. The
 * inserted tag is kept in lastAddedTag.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBTextField
import java.awt.Component

abstract class LiquibaseDialog(project: Project) : HDialogWrapper(project) {

    var lastAddedTag: SmartPsiElementPointer<XmlTag>? = null

    var validationHandler: ValidationHandler? = null

    /**
     * Made public so code outside subclasses can call init.
     */
    public override fun init() {
        super.init()
    }

    override fun getHelpId(): String? {
        // If getLiquibaseHelp returns "createTable", the id is changeTypes + "/createTable.html";
        // null means the dialog has no help.
        return getLiquibaseHelp()?.let { JpaHelpConstants.Liquibase.changeTypes + "/" + it + ".html" }
    }

    open fun getLiquibaseHelp(): String? {
        return null
    }

    protected fun validateRequiredField(field: TextAccessor, caption: String): ValidationInfo? {
        // Only accessors that are also Components can be checked for enabled state, so any other
        // accessor never produces an error.
        return if (field is Component && field.isEnabled && field.text.isNullOrBlank()) {
            JpbUiUtil.createValidationInfo(MainResourceBundle.message("field.required", caption), field)
        } else {
            null
        }
    }

    /**
     * Without its own JVM name, this extension would compile to the same signature, (TextAccessor,
     * String), as the member above it.
     */
    @JvmName("validateRequiredFieldExt")
    protected fun TextAccessor.validateRequiredField(caption: String): ValidationInfo? =
        validateRequiredField(this, caption)

    protected fun JBTextField.validateRequiredField(caption: String): ValidationInfo? {
        return if (isEnabled && text.isNullOrBlank()) {
            JpbUiUtil.createValidationInfo(MainResourceBundle.message("field.required", caption), this)
        } else {
            null
        }
    }

    @JvmOverloads
    protected fun addSubTag(ancestorTag: XmlTag, tagName: String, isFirst: Boolean = false) : XmlTag {
        // Commits pending document text so the PSI tree used for creating and inserting the child
        // is up to date.
        commitDocumentIfNeed(ancestorTag)
        val newTag = ancestorTag.createChildTag(tagName, null, null, false)
        return addSubTag(ancestorTag, newTag, isFirst)
    }

    protected fun addSubTag(ancestorTag: XmlTag, newTag: XmlTag, isFirst: Boolean = false): XmlTag {
        var addedTag: XmlTag?
        val leftSibling = getCaretSiblingTag(ancestorTag, true)
        // Inserting after a left neighbour takes priority, which keeps the new tag at or after the
        // caret position.
        addedTag = leftSibling?.let { ancestorTag.addAfter(newTag, it) as XmlTag }
        if (addedTag == null) {
            val rightSibling = getCaretSiblingTag(ancestorTag, false)
            addedTag = rightSibling?.let { ancestorTag.addBefore(newTag, it) as XmlTag }
            if (addedTag == null) {
                addedTag = ancestorTag.addSubTag(newTag, isFirst)
            }
        }

        // A smart pointer lets the inserted tag be found again after later edits.
        addedTag?.let {
            lastAddedTag = SmartPointerManager.createPointer(it)
        }
        return addedTag!!
    }

    private fun commitDocumentIfNeed(ancestorTag: XmlTag) {
        val containingFile = ancestorTag.containingFile ?: error("Containing file for ancestor tag is null")
        // A non-physical file, such as an in-memory copy, has no editor document to commit.
        if (!containingFile.isPhysical) return
        val documentManager = PsiDocumentManager.getInstance(project)
        val cachedDocument = documentManager.getCachedDocument(containingFile)
                ?: error("Document is null for file: ${containingFile.virtualFile.path}")
        if (documentManager.isUncommited(cachedDocument)) {
            WriteCommandAction.runWriteCommandAction(project) { documentManager.commitDocument(cachedDocument) }
        }
    }

    /**
     * Searches from the caret offset to the left or right for an XML element.
     * If one is found, returns its enclosing tag when that tag is a child of ancestorTag, else null
     */
    private fun getCaretSiblingTag(ancestorTag: XmlTag, isLeft: Boolean = true): XmlTag? {
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return null
        val txtEditor = editor.editor
        val xmlPsiFile = ancestorTag.containingFile ?: return null
        var offset = txtEditor.caretModel.offset
        var element : PsiElement?
        do {
            element = xmlPsiFile.findElementAt(offset)
            offset = if (isLeft) offset - 1 else offset + 1
        } while (element !is XmlElement && element != null)
        if (element == null) return null

        val currentTag = PsiTreeUtil.getParentOfType(element, XmlTag::class.java, true) ?: return null
        // Only a direct child of ancestorTag counts, so a nested or unrelated tag returns null and
        // the caller falls back.
        return if (ancestorTag == currentTag.parentTag) currentTag else null
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // Without a handler, the base result is returned unchanged.
        val handler = validationHandler ?: return super.doValidateAll()
        val result = mutableListOf(*super.doValidateAll().toTypedArray())
        result.addAll(handler.doValidateAll())
        // Drops any null entries.
        return result.filterNotNull()
    }


    protected fun validateIntegerFieldValue(
        field: JBTextField,
        validationMsgKey: String
    ) : ValidationInfo?{
        val value = field.text
        // A blank field passes, while "12a" fails and its text is passed into the message.
        if (!value.isNullOrBlank() && value.toIntOrNull() == null) {
            return ValidationInfo(LiquibaseResourceBundle.message(validationMsgKey,value))
        }
        return null
    }

    /**
     * Lets code outside a subclass add its own checks, which run after the dialog's own checks.
     */
    interface ValidationHandler {
        fun doValidateAll(): List<ValidationInfo>
    }

}
