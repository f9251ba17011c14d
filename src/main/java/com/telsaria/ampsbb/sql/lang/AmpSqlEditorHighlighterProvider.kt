/*
 * Builds editor highlighters for SQL files by wrapping a SyntaxHighlighter in a lexer-based
 * highlighter. The wrapper uses TextMate-specific lexer state storage, so the TextMate lexer can
 * resume in the middle of a document.
 */
package com.telsaria.ampsbb.sql.lang

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.util.DataStorage
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.EditorHighlighterProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.textmate.language.syntax.highlighting.TextMateHighlighter
import org.jetbrains.plugins.textmate.language.syntax.lexer.TextMateLexerDataStorage

@Suppress("UnstableApiUsage")
class AmpSqlEditorHighlighterProvider : EditorHighlighterProvider {
    override fun getEditorHighlighter(project: Project?,
                                      fileType: FileType,
                                      virtualFile: VirtualFile?,
                                      colors: EditorColorsScheme): EditorHighlighter {
        // The syntax highlighter comes from the registered factory for this file type, project and
        // file.
        return TextMateLexerEditorHighlighter(
            SyntaxHighlighterFactory.getSyntaxHighlighter(
                fileType,
                project,
                virtualFile
            ), colors)
    }


    /**
     * If the factory returns null, a TextMateHighlighter without a lexer is used instead, so
     * construction does not fail.
     */
    private class TextMateLexerEditorHighlighter(
        highlighter: SyntaxHighlighter?,
        colors: EditorColorsScheme,
    ) : LexerEditorHighlighter(
        highlighter ?: TextMateHighlighter(null),
        colors
    ) {
        /**
         * Lexer state is stored per token boundary; this storage type keeps TextMate lexer state
         * rather than plain integer states.
         */
        override fun createStorage(): DataStorage {
            return TextMateLexerDataStorage()
        }
    }
}
