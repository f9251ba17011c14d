/*
 * Wraps a method's qualified name, optionally backed by a smart pointer to its PsiMethod, and
 * derives the name parts lazily. Each part is computed once from fullFqn and then cached.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.util.Fqn
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class MethodFqn(fullFqn: String, psiMethod: PsiMethod? = null) {
    private val pointer: SmartPsiElementPointer<PsiMethod>? =
        psiMethod?.createSmartPointer()

    /**
     * Drops the parameter list, so "com.a.B.m(int)" becomes "com.a.B.m".
     */
    val fqn: String by lazy { fullFqn.substringBefore('(') }
    val classFqn by lazy { Fqn.ofFullName(fqn.substringBeforeLast('.')) }
    val className by lazy { classFqn.className }
    val methodName: String by lazy {
        // A live PsiMethod supplies the name on first access; otherwise the text after the last
        // dot, "m", is used.
        psiElement?.name ?: fqn.substringAfterLast('.')
    }
    val methodReference: String by lazy { classFqn.getName(true) + "::" + methodName }

    constructor(psiMethod: PsiMethod) : this(psiMethod.qualifiedNameFormatted(), psiMethod)

    val psiElement: PsiMethod? get() = pointer?.element

    override fun toString(): String = fqn
}
