/*
 * Finds the TFFileProvider implementations registered under the extension point and matches them
 * to a PsiFile by its name suffix.
 */
package com.telsaria.ampintellij.terraform.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile

interface TFFileProvider {

    val supportedExtensions: List<String>

    fun parse(file: PsiFile): TFFile?

    companion object {
        private val EP_NAME = ExtensionPointName<TFFileProvider>("com.telsaria.ampintellij.terraform.fileProvider")
        fun isFileSupported(file: PsiFile) = EP_NAME.extensionList.any { it.supportsFile(file) }
        // Matching providers are tried in extension-list order, and the first non-null parse wins;
        // null comes back if none succeeds.
        fun parse(file: PsiFile) = EP_NAME.extensionList.filter { it.supportsFile(file) }.firstNotNullOfOrNull { it.parse(file) }
    }

}

private fun TFFileProvider.supportsFile(file: PsiFile) = supportedExtensions.any { file.name.endsWith(it) }
