package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileTypes.EditorHighlighterProvider
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.YAMLLanguage

class HelmEditorHighlighterProvider : EditorHighlighterProvider {
    override fun getEditorHighlighter(project: Project?, fileType: FileType, virtualFile: VirtualFile?, colors: EditorColorsScheme): EditorHighlighter {
        // Matched by file type name; any other Helm type gets YAML highlighting for the text
        // between template actions.
        val dataLanguage = when (fileType.name) {
            "Amplicode Helm TEXT template" -> PlainTextLanguage.INSTANCE
            else -> YAMLLanguage.INSTANCE
        }
        // Shares the layered highlighter with the factory-side code so editor colouring matches
        // the view provider's data language.
        return createHighlighter(project, virtualFile, colors, dataLanguage)
    }
}
