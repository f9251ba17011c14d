package com.telsaria.ampsbb.sql.lang

import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.textmate.TextMateService
import org.jetbrains.plugins.textmate.language.TextMateLanguageDescriptor
import org.jetbrains.plugins.textmate.language.syntax.highlighting.TextMateHighlighter
import org.jetbrains.plugins.textmate.language.syntax.highlighting.TextMateSyntaxHighlighterFactory
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateHighlightingLexer

/**
 * Chooses the syntax highlighter for SQL files. Injected fragments get plain highlighting.
 * Otherwise it uses the TextMate language registered for the "sql" extension, lexed with the
 * registry's line-length limit, and falls back to the stock TextMate factory when no service or
 * descriptor is found.
 */
class SqlSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
    private val delegate: TextMateSyntaxHighlighterFactory

    init {
        delegate = TextMateSyntaxHighlighterFactory()
    }

    override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter {
        // Files inside a VirtualFileWindow are injected fragments, and these receive plain-text
        // highlighting.
        if (virtualFile is VirtualFileWindow) return PlainSyntaxHighlighter()

        val textMateService = TextMateService.getInstance()
        if (textMateService != null) {
            val languageDescriptor: TextMateLanguageDescriptor? = textMateService.getLanguageDescriptorByExtension("sql")
            if (languageDescriptor != null) {
                return TextMateHighlighter(
                    TextMateHighlightingLexer(
                        languageDescriptor,
                        Registry.get("textmate.line.highlighting.limit").asInteger()
                    )
                )
            }
        }

        // This path runs when TextMateService returns null or has no descriptor for "sql".
        return delegate.getSyntaxHighlighter(project, virtualFile)
    }
}
