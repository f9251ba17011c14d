/*
 * Treats @Bean methods as implicitly used only when their enclosing class carries an annotation
 * that appears among the configuration annotations BeanService collects for that class's module.
 * The inherited acceptance check runs first. Each later step returns false as soon as something it
 * needs is missing: the class, its annotations, the configuration annotation PSI or the module.
 */
package com.telsaria.ampsbb.service.codeinsight

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.module
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType

class SpringConfigurationAnnotationsImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UMethod::class.java)
    }
    override fun getAnnotationFqnList(): List<String> {
        return listOf("org.springframework.context.annotation.Bean")
    }
    override fun isAcceptableElement(uElement: UAnnotated): Boolean {
        val acceptedBySuper = super.isAcceptableElement(uElement)
        if (!acceptedBySuper) return false
        val clazz = uElement.getParentOfType<UClass>() ?: return false
        val annotations = clazz.uAnnotations
        // An unannotated class can never match, so the BeanService lookups are skipped for it.
        if (annotations.isEmpty()) return false
        val project = clazz.javaPsi.project

        val beanService = BeanService.getInstance(project)
        val psiAnnotation = beanService.configurationAnnotationPsi
        // Without a resolved configuration annotation there is nothing to collect or match
        // against.
        if (psiAnnotation == null) return false
        val module = clazz.module() ?: return false
        // all annotations that are meta-annotated as configuration, directly or transitively
        val configurationAnnotations = beanService.collectBeanAnnotationsRecursive(module, psiAnnotation)
        // Annotations with a null qualified name are dropped first, so the non-null assertion
        // below always holds.
        val configurationAnnotationsNames = configurationAnnotations
            .filter { it.qualifiedName != null }
            .map {
                it.qualifiedName!!
            }

        // Matching is by qualified name only, so a class annotation counts when its name appears
        // in the collected list.
        return annotations.any { configurationAnnotationsNames.contains(it.qualifiedName) }
    }
}
