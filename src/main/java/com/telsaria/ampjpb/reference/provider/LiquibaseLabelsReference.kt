/*
 * Completes a labels attribute value with every label the project search helper reports; resolve
 * always returns null, so the reference offers completion and never resolves.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.intellij.psi.PsiElement

class LiquibaseLabelsReference(element: PsiElement) : LiquibaseReference(element) {

    override fun resolve(): PsiElement? = null

    override fun getVariants(): Array<Any> {
        val labels = LiquibaseSearchHelper.getInstance(project).findAllLabels()
        return labels.map { label -> JpbLookupElements.element(label, null) }.toTypedArray()
    }

}
