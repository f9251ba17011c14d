/*
 * Finds the profile for a method, preferring the method's own annotation and otherwise using the
 * profile of its containing class. The shared INSTANCE serves every caller.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class MethodProfileSearcher : ClassProfileSearcher() {
    companion object {
        val INSTANCE = MethodProfileSearcher()
    }

    override fun isAcceptable(element: PsiElement): Boolean {
        return element is PsiMethod
    }

    override fun getProfile(psiElement: PsiElement): String? {
        // The cast requires a method, matching isAcceptable; callers should check that first.
        var profile = (psiElement as PsiMethod).getProfileFromAnnotation()
        if (profile == null) {
            // Throws when the method has no containing class.
            profile = super.getProfile(psiElement.containingClass!!)
        }
        return profile
    }
}
