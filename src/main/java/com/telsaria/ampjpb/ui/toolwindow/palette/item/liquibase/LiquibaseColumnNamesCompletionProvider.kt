/*
 * Offers completion for a text field that holds comma-separated column names, using the references
 * that an XML tag attribute would have. A caller first sets attrName and then passes the tag
 * through setXmlTag. addCompletionVariants writes the field text into that attribute on a copy of
 * the tag. It then hands the new value to XmlColumnNamesReferenceProvider and adds every
 * LookupElement variant to the result. getPrefix limits matching to the last name in the list.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.reference.provider.XmlColumnNamesReferenceProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.xml.XmlTag
import com.intellij.util.TextFieldCompletionProvider

class LiquibaseColumnNamesCompletionProvider(val project: Project) : TextFieldCompletionProvider() {

    var attrName: String? = null

    var xmlTagPointer: SmartPsiElementPointer<XmlTag>? = null

    fun setXmlTag(xmlTag: XmlTag?) {
        // Keeps a smart pointer so the tag can still be found after PSI edits, and passing null
        // clears it.
        xmlTagPointer = xmlTag?.let { SmartPointerManager.createPointer(xmlTag) }
    }

    override fun getPrefix(currentTextPrefix: String): String {
        // For "id, na" this yields " na", trimmed to "na"; if the text has no comma, the whole
        // current prefix is used.
        val lastColumnPrefix = StringUtil.substringAfterLast(currentTextPrefix, ",")
        return lastColumnPrefix?.trim() ?: currentTextPrefix
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        if (attrName == null) return
        // Completion gives nothing when no attribute name is set or the tag no longer resolves.
        val xmlTag = xmlTagPointer?.element ?: return
        val columnValue = text.trim()
        // Setting the attribute on a copy leaves the real file unchanged while the references are
        // built.
        val tagCopy = xmlTag.copy() as XmlTag
        val attr = tagCopy.setAttribute(attrName!!, columnValue)
        val attrValue = attr?.valueElement ?: return
        val references = XmlColumnNamesReferenceProvider().createReferences(attrValue)
        references.forEach {
            it.variants.filterIsInstance<LookupElement>().forEach {
                result.addElement(it)
            }
        }
    }
}
