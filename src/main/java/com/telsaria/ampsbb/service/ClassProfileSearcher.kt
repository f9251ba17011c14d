/*
 * Finds the Spring @Profile value of class elements, accepting only PsiClass and sharing one
 * INSTANCE.
 */
package com.telsaria.ampsbb.service

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner

open class ClassProfileSearcher : ProfileSearcher {

    override fun isAcceptable(element: PsiElement): Boolean {
        return element is PsiClass
    }

    override fun getProfile(psiElement: PsiElement): String? {
        return psiElement.getProfileFromAnnotation()
    }

    protected fun PsiElement.getProfileFromAnnotation(): String? {
        val element = this
        if (element is PsiModifierListOwner) {
            val annotation = element.getAnnotation("org.springframework.context.annotation.Profile")
            if (annotation != null) {
                // Reads the annotation's value attribute as a string.
                return AnnotationUtil.getStringAttributeValue(annotation, "value")
            }
        }
        return null
    }

    companion object {
        val INSTANCE: ClassProfileSearcher = ClassProfileSearcher()
    }
}
