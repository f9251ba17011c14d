/*
 * Registers bean-name references for string attributes of six Spring annotations, pairing each
 * annotation with the reference class that handles it. The HProjectUtils.hasUltimateSubscription()
 * check runs inside registerReferenceProviders, so it decides whether registration happens at all
 * rather than being checked on each lookup. registerBeanReferenceProvider builds the UAST pattern
 * and passes the creator lambda to BaseBeanReferenceProvider.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.patterns.StandardPatterns.string
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.patterns.uast.uAnnotationQualifiedNamePattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.registerUastReferenceProvider
import org.jetbrains.uast.UExpression

class SpringAnnotationsBeanNameReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        if (!HProjectUtils.hasUltimateSubscription()) {
            // With no attribute name given, the pattern matches the annotation's value attribute,
            // for example the executor name in @Async("taskExecutor").
            registerBeanReferenceProvider(
                    registrar,
                    "org.springframework.scheduling.annotation.Async"
            ) { expression, sourcePsi -> AsyncReference(expression, sourcePsi) }

            // Only cacheResolver is matched here, so other Cacheable attributes get no bean
            // reference.
            registerBeanReferenceProvider(
                    registrar,
                    "org.springframework.cache.annotation.Cacheable",
                    "cacheResolver"
            ) { expression, sourcePsi -> CacheableReference(expression, sourcePsi) }

            registerBeanReferenceProvider(
                    registrar,
                    "org.springframework.context.annotation.DependsOn"
            ) { expression, sourcePsi -> SpringAnnotationsBeanNameReference(expression, sourcePsi) }

            registerBeanReferenceProvider(
                    registrar,
                    "org.springframework.beans.factory.annotation.Lookup"
            ) { expression, sourcePsi -> LookupReference(expression, sourcePsi) }

            // ConditionalOnBean is matched on its name attribute and uses the plain base
            // reference, as DependsOn does.
            registerBeanReferenceProvider(
                    registrar,
                    "org.springframework.boot.autoconfigure.condition.ConditionalOnBean",
                    "name"
            ) { expression, sourcePsi -> SpringAnnotationsBeanNameReference(expression, sourcePsi) }

            registerBeanReferenceProvider(
                    registrar,
                    "org.springframework.kafka.annotation.KafkaListener",
                    "containerFactory"
            ) { expression, sourcePsi -> KafkaReference(expression, sourcePsi) }
        }
    }

}

/**
 * Регистрирует провайдер ссылок на бины для атрибута заданной аннотации
 */
fun registerBeanReferenceProvider(
        registrar: PsiReferenceRegistrar,
        annotationFqn: String,
        annotationAttrName: String = "value",
        referenceCreator: (UExpression, PsiElement) -> PsiReference
) {
    // The pattern accepts a string-literal injection host that is a parameter of an annotation
    // whose qualified name equals annotationFqn exactly and whose attribute is annotationAttrName.
    // For example, the Lookup annotation with the default "value" matches the string in
    // @Lookup("myBean").
    registrar
            .registerUastReferenceProvider(
                    injectionHostUExpression().annotationParams(
                            uAnnotationQualifiedNamePattern(string().equalTo(annotationFqn)),
                            string().oneOf(annotationAttrName)
                    ),
                    BaseBeanReferenceProvider(referenceCreator)
            )
}
