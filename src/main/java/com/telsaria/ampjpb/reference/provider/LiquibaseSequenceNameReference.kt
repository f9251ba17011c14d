/*
 * Resolves a sequence name through the reference manager and offers every known sequence name for
 * completion.
 */
package com.telsaria.ampjpb.reference.provider

import com.intellij.psi.PsiElement

open class LiquibaseSequenceNameReference(val sequenceName: String?,
                                          psiElement: PsiElement) : LiquibaseReference(psiElement) {
    override fun resolve(): PsiElement? {
        return try {
            // Null or blank names, and any exception from the lookup, yield null instead of
            // failing.
            if (sequenceName.isNullOrBlank()) {
                null
            } else referenceManager.findSequenceBySequenceName(sequenceName)
        } catch (e: Exception) {
            null
        }

    }

    override fun getVariants(): Array<Any> {
        return referenceManager.getSequenceNames().toTypedArray()
    }
}
