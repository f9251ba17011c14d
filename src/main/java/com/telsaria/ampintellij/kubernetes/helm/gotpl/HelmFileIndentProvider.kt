/*
 * Gives Helm template files the YAML indent settings when their view provider includes YAML, so
 * indentation matches ordinary YAML files. Returning null leaves the choice to other providers or
 * the defaults.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.telsaria.ampintellij.kubernetes.helm.gotpl.filetype.HelmFileType
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.FileIndentOptionsProvider
import org.jetbrains.yaml.YAMLLanguage

class HelmFileIndentProvider : FileIndentOptionsProvider() {
    override fun getIndentOptions(
        project: Project,
        settings: CodeStyleSettings,
        file: VirtualFile
    ): CommonCodeStyleSettings.IndentOptions? {
        // Files whose type is not a language file type are skipped at once.
        val fileType = file.fileType as? LanguageFileType ?: return null
        if (fileType is HelmFileType) {
            val viewProvider = PsiManager.getInstance(project).findViewProvider(file) ?: return null
            // Templates whose data language is plain text have no YAML in their view provider, so
            // they get null.
            if (viewProvider.hasLanguage(YAMLLanguage.INSTANCE)) {
                return settings.getCommonSettings(YAMLLanguage.INSTANCE).indentOptions
            }
        }
        return null
    }
}
