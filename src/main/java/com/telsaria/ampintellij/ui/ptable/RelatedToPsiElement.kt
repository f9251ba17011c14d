/*
 * Declares a single check of whether an implementer relates to a given PSI element.
 */
package com.telsaria.ampintellij.ui.ptable

import com.intellij.psi.PsiElement

interface RelatedToPsiElement {

    fun isRelatedToPsiElement(psiElement: PsiElement): Boolean
}
