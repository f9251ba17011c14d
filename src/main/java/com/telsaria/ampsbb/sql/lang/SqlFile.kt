/*
 * PSI file for AmpSQLLanguage: it reports AmpSQLFileType and AmpSQLLanguage and accepts visitors
 * as a plain file.
 */
package com.telsaria.ampsbb.sql.lang

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.impl.source.PsiFileImpl

class SqlFile(viewProvider: FileViewProvider) : PsiFileImpl(viewProvider) {
    init {
        // The node type comes from whatever parser definition is registered for AmpSQLLanguage. It
        // is passed as both the element type and the content element type, because the file has no
        // separate content node.
        val parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(language)
        val fileNodeType = parserDefinition.fileNodeType
        init(fileNodeType, fileNodeType)
    }

    override fun accept(visitor: PsiElementVisitor) {
        visitor.visitFile(this)
    }

    override fun getFileType(): FileType {
        return AmpSQLFileType.INSTANCE
    }

    override fun getLanguage(): Language {
        return AmpSQLLanguage.INSTANCE
    }
}
