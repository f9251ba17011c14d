/*
 * Provides pattern conditions that accept a PSI element only when its virtual file is a Helm
 * values file of the element's project, or a Helm template file. Elements with no backing virtual
 * file are always rejected.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.isValuesFile
import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.ProcessingContext

object HelmChartPatterns {
    fun fromValuesFile() : PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("fromValuesFile") {
        override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
            // getVirtualFile can be null for elements not backed by a file, and the elvis then
            // rejects the element.
            val virtualFile = PsiUtilCore.getVirtualFile(element)
            return virtualFile?.isValuesFile(element.project) ?: false
        }
    }


    fun fromChartTemplates(): PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("fromTemplates") {
        override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
            // The template check needs no project, unlike the values check.
            val virtualFile = PsiUtilCore.getVirtualFile(element)
            return virtualFile?.isHelmTemplateFile() ?: false
        }
    }
}
