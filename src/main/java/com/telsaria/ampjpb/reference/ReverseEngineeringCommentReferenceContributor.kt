/*
 * Registers ReverseEngineeringCommentReferenceProvider for every PsiComment, whatever its language
 * or place in the file, because the pattern has no further condition.
 */
package com.telsaria.ampjpb.reference

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

class ReverseEngineeringCommentReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(PlatformPatterns.psiElement(PsiComment::class.java),
                ReverseEngineeringCommentReferenceProvider())
    }
}
