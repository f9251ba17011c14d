@file:JvmName("DeploymentInspectorKt")

package com.telsaria.ampdepl.toolwindow.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.intellij.psi.PsiFile

/**
 * Returns null for invalid or non-physical elements, so in-memory copies never compare equal to
 * the open file.
 */
internal val InspectorModel.psiFile: PsiFile? get() {
    val psiElement = psiElement
    psiElement ?: return null
    return if (psiElement.isValid && psiElement.isPhysical)
        psiElement.containingFile
    else
        null
}

/**
 * Null when the model has no element; the text is used only for change detection.
 */
internal val InspectorModel.sourceString: String? get() {
    val psiElement = psiElement
    psiElement ?: return null
    return psiElement.text
}
