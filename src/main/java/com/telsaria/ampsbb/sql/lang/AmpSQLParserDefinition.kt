/*
 * Reuses TextMate parsing but makes every parsed file an SqlFile.
 */
package com.telsaria.ampsbb.sql.lang

import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.textmate.psi.TextMateParserDefinition

class AmpSQLParserDefinition : TextMateParserDefinition() {
    override fun createFile(viewProvider: FileViewProvider): PsiFile {
        return SqlFile(viewProvider)
    }
}
