/*
 * Contract for builders that render code either as text or as a PSI element, each optionally
 * relative to a context element.
 */
package com.telsaria.ampjpb.psibuilder.interfaces

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

interface PsiBuilder {
    fun buildText(context: PsiElement?): String

    fun buildPsiElement(project: Project, context: PsiElement?): PsiElement
}
