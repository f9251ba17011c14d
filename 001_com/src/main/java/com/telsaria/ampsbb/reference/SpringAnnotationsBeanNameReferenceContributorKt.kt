@file:JvmName("SpringAnnotationsBeanNameReferenceContributorKt")

package com.telsaria.ampsbb.reference

import com.intellij.patterns.StandardPatterns.string
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.patterns.uast.uAnnotationQualifiedNamePattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider
import org.jetbrains.uast.UExpression

/**
 * Регистрирует провайдер ссылок на бины для атрибута заданной аннотации
 */
fun registerBeanReferenceProvider(
        registrar: PsiReferenceRegistrar,
        annotationFqn: String,
        annotationAttrName: String = "value",
        referenceCreator: (UExpression, PsiElement) -> PsiReference
) {
    registrar
            .registerUastReferenceProvider(
                    injectionHostUExpression().annotationParams(
                            uAnnotationQualifiedNamePattern(string().equalTo(annotationFqn)),
                            string().oneOf(annotationAttrName)
                    ),
                    BaseBeanReferenceProvider(referenceCreator)
            )
}
