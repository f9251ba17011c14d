/*
 * Edits the defaultNullValue attribute of an XML tag through a checkbox and a text field, and
 * keeps the tag in step with the form. The constructor loads the current attribute into both
 * controls. It then routes every checkbox toggle and text edit to updateXmlTagAndDocument. That
 * method rewrites the tag inside a write command and then calls the subclass's updateDocument. The
 * attribute is stored XML-escaped but is always compared and displayed unescaped.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampintellij.ui.DocumentAdapter
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel

abstract class AddNotNullConstraintPanel(
        val xmlFileEditor: PreviewTextEditor,
        val xmlTag: XmlTag) : BorderLayoutPanel() {

    private val useDefaultNullValueField = JBCheckBox()
    private val defaultNullValueField = JBTextField()

    init {
        val defaultNullValue = xmlTag.getAttributeValue("defaultNullValue")
        // The stored value is escaped, so it is unescaped for display; a missing attribute gives
        // an empty field and a cleared checkbox.
        defaultNullValueField.text = defaultNullValue?.let { StringUtil.unescapeXmlEntities(it) } ?: ""
        useDefaultNullValueField.isSelected = defaultNullValue != null

        // Runs before the listeners exist, to set the field's enabled state. Since the form
        // mirrors the tag, the update usually writes nothing, unless the stored value has outer
        // spaces that trimming removes, e.g. " a " becomes "a".
        useDefaultNullValueChanged()

        defaultNullValueField.document.addDocumentListener(DocumentAdapter { updateXmlTagAndDocument() })
        useDefaultNullValueField.addActionListener { useDefaultNullValueChanged() }

        val formBuilder = FormBuilder.createFormBuilder()
                .addLabeledComponent(LiquibaseResourceBundle.title("update.null.values"), useDefaultNullValueField)
                .addLabeledComponent(LiquibaseResourceBundle.title("set.value"), defaultNullValueField)
        addToTop(formBuilder.getPanel())
    }

    private fun useDefaultNullValueChanged() {
        val isSelected = useDefaultNullValueField.isSelected
        defaultNullValueField.isEnabled = isSelected
        if (!isSelected) {
            // Re-checking the box therefore starts from an empty value. Once the listener is
            // attached, this text change already removes the attribute, and the call below finds
            // nothing left to change.
            defaultNullValueField.text = ""
        }
        updateXmlTagAndDocument()
    }

    private fun updateXmlTagAndDocument() {
        // Unchecked means no attribute at all; checked with an empty field writes
        // defaultNullValue="" instead of removing it.
        val newDefaultNullValue: String? = if (useDefaultNullValueField.isSelected) defaultNullValueField.text.trim() else null
        val currDefaultNullValue: String? = xmlTag.getAttributeValue("defaultNullValue")?.let { StringUtil.unescapeXmlEntities(it) }
        // Skips opening a write command when the tag already holds the wanted value.
        if (currDefaultNullValue == newDefaultNullValue) {
            return
        }
        WriteCommandAction.runWriteCommandAction(xmlTag.project) {
            if (newDefaultNullValue == null) {
                // remove the attribute together with the whitespace in front of it
                val xmlAttribute = xmlTag.getAttribute("defaultNullValue")
                val prevSibling: PsiElement? = xmlAttribute?.prevSibling
                if (prevSibling is PsiWhiteSpace) {
                    prevSibling.delete()
                }
                xmlAttribute?.delete()
            } else {
                // Escaping on write keeps the unescaped comparison above consistent, e.g. a typed
                // "<" is stored as "&lt;" and read back as "<".
                xmlTag.setAttribute("defaultNullValue", StringUtil.escapeXmlEntities(newDefaultNullValue))
            }
            // Runs in the same write command, after the tag change, so subclasses see the updated
            // tag.
            updateDocument()
        }
    }

    /**
     * Called inside the write command after every change to the tag.
     */
    abstract fun updateDocument();

}
