/*
 * A PSI reference from a string literal that also provides an unresolved-reference message and
 * quick fixes. By default it offers no quick fixes, so implementers override getQuickFixes only
 * when they have fixes to offer.
 */
package com.telsaria.ampjpb.reference.hard

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.LocalQuickFixProvider
import com.intellij.psi.PsiReference

interface StringLiteralHardReference : PsiReference, EmptyResolveMessageProvider, LocalQuickFixProvider {

    override fun getQuickFixes(): Array<LocalQuickFix> {
        return LocalQuickFix.EMPTY_ARRAY
    }
}
