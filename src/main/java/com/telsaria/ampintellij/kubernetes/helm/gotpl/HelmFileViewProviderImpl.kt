/*
 * Gives one Helm document two PSI trees: a Go template tree as the base and a data-language tree
 * (YAML or plain text) for the text around actions. The data tree uses TEMPLATE_DATA as its
 * content type, which keeps the TEXT tokens and replaces template fragments with outer-language
 * elements, so the data parser sees one continuous document.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.goide.template.GoTemplateLanguage
import com.goide.template.GoTemplateTypes
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmFileViewProvider
import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.templateLanguages.TemplateDataElementType

class HelmFileViewProviderImpl(
        val dataLanguage: Language,
        manager: PsiManager,
        virtualFile: VirtualFile,
        eventSystemEnabled: Boolean
) : MultiplePsiFilesPerDocumentFileViewProvider(manager, virtualFile, eventSystemEnabled), HelmFileViewProvider {

    /**
     * Holds the data language and the Go template language, in insertion order.
     */
    private val languages: Set<Language> = listOf(dataLanguage, GoTemplateLanguage.INSTANCE).toMutableSet()

    override fun getLanguages(): Set<Language> {
        return languages
    }

    override fun getTemplateDataLanguage() = dataLanguage

    /**
     * Copies keep the same data language but have events turned off.
     */
    override fun cloneInner(fileCopy: VirtualFile): MultiplePsiFilesPerDocumentFileViewProvider =
            HelmFileViewProviderImpl(dataLanguage, manager, fileCopy, false)

    override fun getBaseLanguage(): Language = GoTemplateLanguage.INSTANCE

    override fun createFile(lang: Language): PsiFile? {
        // A language with no parser definition gets no PSI file.
        val parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(lang) ?: return null
        // Only the data language needs the custom content type; the base Go template tree is
        // created the default way.
        if (lang != dataLanguage) {
            return super.createFile(lang)
        }
        return parserDefinition.createFile(this).also {
            (it as? PsiFileImpl)?.contentElementType = TEMPLATE_DATA
        }
    }

    companion object {
        private val TEMPLATE_DATA = TemplateDataElementType(
                "GoTemplateTextElementType",
                GoTemplateLanguage.INSTANCE,
                GoTemplateTypes.TEXT,
                YAMLOuterLanguageElementType(
                        "GoTemplateFragmentElementType",
                        GoTemplateLanguage.INSTANCE
                )
        )
    }
}
