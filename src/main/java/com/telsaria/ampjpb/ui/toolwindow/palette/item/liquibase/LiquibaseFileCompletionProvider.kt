/*
 * Offers file-path completion for a text field by building a temporary "file" attribute on a
 * tracked XML tag and asking a file reference set for the variants of the path segment being
 * typed. The tag is held through a smart pointer, and completion adds nothing once that pointer no
 * longer yields an element. Callers can set isRelativeToChangeLogFile and availableFileExtensions
 * before completion runs; an empty extension list lets every file through.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampjpb.reference.provider.LiquibaseFileReferenceSet
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlTag
import com.intellij.util.TextFieldCompletionProvider

class LiquibaseFileCompletionProvider(val project: Project,
                                      xmlTag: XmlTag?) : TextFieldCompletionProvider() {

    /**
     * A null pointer, or one whose element is gone, makes addCompletionVariants return without
     * adding anything.
     */
    var xmlTagPointer: SmartPsiElementPointer<XmlTag>? = null
    var xmlTag: XmlTag?
        get() = xmlTagPointer?.element
        set(value) {
            // Assigning null clears the pointer instead of wrapping a null tag.
            xmlTagPointer = value?.let { SmartPointerManager.createPointer(it) }
        }

    var isRelativeToChangeLogFile: Boolean = false
    val availableFileExtensions = mutableListOf<String>()

    init {
        this.xmlTag = xmlTag
    }

    override fun getPrefix(currentTextPrefix: String): String {
        // Only the text after the last slash is matched against variants, so "db/changes/00" gives
        // "00"; text without a slash is used whole.
        return StringUtil.substringAfterLast(currentTextPrefix, "/") ?: currentTextPrefix
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        val xmlTag = xmlTagPointer?.element ?: return
        val filePath = text.trim()
        val xmlElementFactory = XmlElementFactory.getInstance(project)
        // The attribute is created in the context of the live tag so its value can be resolved as
        // if it were written there.
        val attribute = xmlElementFactory.createAttribute("file", filePath, xmlTag)
        val valueElement = attribute.valueElement ?: return
        // Relative resolution is on if the field says so or the tag itself has
        // relativeToChangelogFile parsed as true, case-insensitively.
        val relativeToChangelogFile = isRelativeToChangeLogFile
                || (xmlTag.getAttributeValue("relativeToChangelogFile")?.toBoolean() ?: false)
        val referenceSet = object : LiquibaseFileReferenceSet(valueElement, filePath, null, relativeToChangelogFile) {
            // Resolution is anchored to the tag's real file rather than to the detached attribute.
            override fun getContainingFile(): PsiFile {
                return xmlTag.containingFile
            }

            override fun getReferenceCompletionFilter(): Condition<PsiFileSystemItem> {
                // Directories always pass so the user can keep descending; files pass only when no
                // extensions are configured or theirs is listed.
                return Condition { item ->
                    item.isDirectory || this@LiquibaseFileCompletionProvider.availableFileExtensions.isEmpty()
                            || this@LiquibaseFileCompletionProvider.availableFileExtensions.contains(item.virtualFile.extension)

                }
            }
        }
        val allReferences = referenceSet.allReferences
        if (allReferences.isNotEmpty()) {
            // The last reference is the segment under the caret, so for "db/ch" it is "ch".
            val reference = allReferences.last()
            val lastVariants = reference.variants
            // Variants may be lookup elements or PSI elements named via PsiUtilCore; anything else
            // is dropped.
            lastVariants.mapNotNull { it as? LookupElement?: (it as? PsiElement)?.let {
                    psiElement -> LookupElementBuilder.create(psiElement, PsiUtilCore.getName(psiElement))
            }}
                .filterIsInstance(LookupElement::class.java)
                .forEach {
                    result.addElement(it)
                }
        }
    }
}
