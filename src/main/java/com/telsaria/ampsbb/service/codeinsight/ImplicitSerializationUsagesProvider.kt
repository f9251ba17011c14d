/*
 * Counts methods carrying a name from jsonMethodAnnotations, directly or via meta-annotation, as
 * used, and fields carrying any jsonMappingAnnotations entry as implicitly written.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiField
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod

class ImplicitSerializationUsagesProvider : AnnotatedUElementImplicitUsageProvider() {
    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UMethod::class.java, UField::class.java)
    }

    override fun getAnnotationFqnList(): Collection<String> {
        return ImplicitUsageUtil.jsonMethodAnnotations
    }

    override fun isImplicitWrite(element: UAnnotated): Boolean {
        val psiElement = (element as? UField)?.javaPsi as? PsiField ?: return false
        // Flags 0 consult only annotations written on the field itself, with no hierarchy,
        // external or inferred annotations.
        return AnnotationUtil.isAnnotated(psiElement, ImplicitUsageUtil.jsonMappingAnnotations, 0)
    }

    override fun isImplicitlyUsed(uElement: UAnnotated): Boolean {
        // do not use method annotation for field usage
        return uElement is UMethod && super.isImplicitlyUsed(uElement)
    }
}
