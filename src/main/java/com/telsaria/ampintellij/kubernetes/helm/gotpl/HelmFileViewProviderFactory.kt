/*
 * Creates the view provider for Helm template files and chooses the data language used for the
 * text between template actions.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.YAMLLanguage

class HelmFileViewProviderFactory : FileViewProviderFactory {
    override fun createFileViewProvider(
            file: VirtualFile,
            language: Language?,
            manager: PsiManager,
            eventSystemEnabled: Boolean
    ): FileViewProvider {
        // A null language, or any id other than the text one, maps to YAML.
        val dataLanguage = when (language?.id) {
            "AmplicodeHelmText" -> PlainTextLanguage.INSTANCE
            else -> YAMLLanguage.INSTANCE
        }
        return HelmFileViewProviderImpl(dataLanguage, manager, file, eventSystemEnabled)
    }
}
