/*
 * Reformats SQL files through an external DBeaver formatter after the platform's own formatting
 * pass. The text-level hook checks, one at a time, the file type, DBeaver access, a project data
 * source connection, the backing document and non-blank text, and returns the range unchanged if
 * any check fails. It then sends the selected text and the connection URL to the format service
 * and swaps in the result.
 */
package com.telsaria.ampsbb.sql.format

import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.format.DBeaverSqlFormatService
import com.telsaria.ampsbb.dbeaver.format.model.FormatSQLRequest
import com.telsaria.ampsbb.sql.lang.SqlFile
import com.telsaria.ampsbb.sql.query.getDataSourceConnection
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor

class SqlPostFormatProcessor : PostFormatProcessor {
    /**
     * The PSI-level hook passes every element through unchanged; all the work happens in
     * processText.
     */
    override fun processElement(source: PsiElement, settings: CodeStyleSettings): PsiElement {
        return source
    }

    override fun processText(source: PsiFile, rangeToReformat: TextRange, settings: CodeStyleSettings): TextRange {
        // only SQL format is supported here
        if (source !is SqlFile) return rangeToReformat

        // if DBeaver is not accessible
        if (!DBeaverAccessible.accessible) return rangeToReformat

        val dataSourceConnection = getDataSourceConnection(source.project) ?: return rangeToReformat

        val document = source.viewProvider.document ?: return rangeToReformat
        val originalText = document.getText(rangeToReformat)

        if (originalText.isBlank()) return rangeToReformat

        // The connection URL travels with the text, so the formatter can choose a dialect that
        // matches the data source.
        val formatSqlRequest = FormatSQLRequest(originalText, dataSourceConnection.url)

        // This starts as the untouched range and changes only when the success callback reports
        // different text; the error callback ignores its arguments, so failures leave both the
        // text and the range as they were.
        var result = rangeToReformat

        DBeaverSqlFormatService.getInstance().formatSql(
            formatSqlRequest,
            {
                if (it != originalText) {
                    document.replaceString(rangeToReformat.startOffset, rangeToReformat.endOffset, it)
                    // The end moves to the formatted length: for range 10..30 and a 25-character
                    // result, the new range is 10..35.
                    result = TextRange(rangeToReformat.startOffset, rangeToReformat.startOffset + it.length)
                }
            },
            { _, _ -> }
        )

        return result
    }

}
