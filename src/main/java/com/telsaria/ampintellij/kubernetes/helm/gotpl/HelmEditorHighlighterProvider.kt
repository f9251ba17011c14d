/*
 * Builds editor highlighting for Helm templates in two layers. The Go template highlighter colours
 * the whole text, and a highlighter for the data language (plain text or YAML) recolours the
 * template's TEXT tokens. The provider only picks the data language from the file type's name. The
 * layering is done in createHighlighter, which is top-level so it can be called without the
 * provider.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.EditorHighlighterProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.YAMLLanguage
import com.goide.template.GoTemplateLanguage
import com.goide.template.GoTemplateTypes
import com.intellij.lang.Language
import com.intellij.openapi.editor.ex.util.LayerDescriptor
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory

class HelmEditorHighlighterProvider : EditorHighlighterProvider {
    override fun getEditorHighlighter(project: Project?, fileType: FileType, virtualFile: VirtualFile?, colors: EditorColorsScheme): EditorHighlighter {
        // Only the TEXT template file type gets plain text; every other type name falls back to
        // YAML.
        val dataLanguage = when (fileType.name) {
            "Amplicode Helm TEXT template" -> PlainTextLanguage.INSTANCE
            else -> YAMLLanguage.INSTANCE
        }
        return createHighlighter(project, virtualFile, colors, dataLanguage)
    }
}

fun createHighlighter(project: Project?, virtualFile: VirtualFile?, colors: EditorColorsScheme, dataLanguage: Language) =
    LayeredLexerEditorHighlighter(
        syntaxHighlighter(GoTemplateLanguage.INSTANCE, project, virtualFile) ?: PlainSyntaxHighlighter(),
        colors
    ).apply {
        // When the data language has no highlighter, no layer is registered and TEXT tokens keep
        // their Go template colours.
        syntaxHighlighter(dataLanguage, project, virtualFile)?.let { outer ->
            registerLayer(GoTemplateTypes.TEXT, LayerDescriptor(outer, ""))
        }
    }

private fun syntaxHighlighter(lang: Language, project: Project?, file: VirtualFile?): SyntaxHighlighter? {
    return SyntaxHighlighterFactory.getSyntaxHighlighter(lang, project, file)
}
