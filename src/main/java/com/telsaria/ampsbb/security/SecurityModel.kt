/*
 * Base class for security setting models, holding a disabled flag, the setting's source and its
 * PSI element.
 */
package com.telsaria.ampsbb.security

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

abstract class SecurityModel(
    var disabled: Boolean = false,
    var source: SecurityModelSource = SecurityModelSource.CONFIGURATION
) {
    /**
     * A smart pointer keeps the element findable across PSI edits. The getter returns null once
     * the element is gone or was never set.
     */
    private var psiElementPointer: SmartPsiElementPointer<PsiElement>? = null
    open var psiElement: PsiElement?
        get() = psiElementPointer?.element
        set(value) {
            psiElementPointer = value?.createSmartPointer()
        }
}
