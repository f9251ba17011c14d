/*
 * Common base for the Liquibase attribute references. The range covers the element's value text,
 * and the project and reference manager are fetched once per reference. All are soft, so values
 * that stay unresolved are not flagged as errors.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.intellij.openapi.project.Project
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

abstract class LiquibaseReference(psiElement: PsiElement) : PsiReferenceBase<PsiElement>(
        psiElement, ElementManipulators.getValueTextRange(psiElement)) {

    val project: Project = psiElement.project
    val referenceManager: LiquibaseReferenceManager = LiquibaseReferenceManager.getInstance(project)

    override fun isSoft(): Boolean = true

}
