/*
 * Represents a Helm chart unpacked from a .tgz archive, keeping a smart pointer to the archive's
 * PSI file so it still resolves after PSI reparsing.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class TgzHelmChartPsi(tgzFile: PsiFile, unzippedDir: PsiDirectory) : HelmChartPsi(unzippedDir) {

    private val tgzFileRef: SmartPsiElementPointer<PsiFile> = tgzFile.createSmartPointer()

    /**
     * Resolves the pointer in a read action and throws IllegalStateException once it no longer
     * resolves.
     */
    val tgzPsiFile: PsiFile
        get() = runReadAction { tgzFileRef.element } ?: throw IllegalStateException()
    val tgzVirtualFile: VirtualFile
        get() = runReadAction { tgzPsiFile.virtualFile }

}
