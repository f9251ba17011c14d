/*
 * Lets registered extensions decide whether an element gets the inlay; the companion asks each one
 * and returns true as soon as any agrees.
 */
package com.telsaria.ampsbb.intention.inlay

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface InlayActionSupporter {

    fun isSuitableElementForInlay(psiElement: PsiElement?): Boolean

    companion object {
        private val EP_NAME = ExtensionPointName.create<InlayActionSupporter>("com.telsaria.ampsbb.inlayActionSupporter")

        fun isSuitableElementForInlay(psiElement: PsiElement?): Boolean {
            // With no registered extensions this returns false.
            return EP_NAME.extensions.any {
                it.isSuitableElementForInlay(psiElement)
            }
        }
    }
}
