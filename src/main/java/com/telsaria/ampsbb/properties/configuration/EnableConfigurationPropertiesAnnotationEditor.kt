/*
 * Adds a class reference to the @EnableConfigurationProperties annotation on a given class,
 * creating the annotation first when it is absent. The annotation's value entries become a set of
 * canonical type names, so a class already listed is not added twice. The returned flag tells the
 * caller whether anything was written. The reference text is built in the class's source language
 * and then shortened to imports.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampintellij.multilanguage.UnsupportedLanguageException
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.SpringClasses.ConfigurationProperties.ENABLE_CONFIGURATION_PROPERTIES_FQN
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.util.concurrency.annotations.RequiresWriteLock

class EnableConfigurationPropertiesAnnotationEditor {
    @RequiresWriteLock
    fun addConfigurationClass(psiClass: PsiClass, configurationClassQName: String): Boolean {
        val annotationWriter = AnnotationWriter.getInstanceForElement(psiClass)
        var annotation = findAnnotation(psiClass)
        // If the writer returns null, the annotation could not be added, and that becomes a
        // RuntimeException.
        if (annotation == null) {
            annotation = annotationWriter.addAnnotation(
                psiClass,
                ENABLE_CONFIGURATION_PROPERTIES_FQN
            ) ?: throw RuntimeException(
                "Could not annotate class ${psiClass.name} with $ENABLE_CONFIGURATION_PROPERTIES_FQN"
            )
        }
        // For example, if com.example.AppProps is already listed, this returns false and nothing
        // is edited.
        if (configurationClassQName in parseDeclaredClasses(annotation)) {
            return false
        }
        
        val templateHelper = TemplateHelper.getInstanceForElement(psiClass)
        val classObjectAccessExpression = when (SourceLanguage.from(psiClass)) {
            SourceLanguage.JAVA -> ".class"
            SourceLanguage.KOTLIN -> "::class"
            else -> throw UnsupportedLanguageException(psiClass)
        }
        // com.example.AppProps becomes com.example.AppProps.class in Java or
        // com.example.AppProps::class in Kotlin.
        val classReferenceExpression = "$configurationClassQName$classObjectAccessExpression"
        annotationWriter.appendArrayValue(annotation, "value", classReferenceExpression)
        templateHelper.shortenReferences(annotation)
        return true
    }

    fun findAnnotation(psiClass: PsiClass): PsiAnnotation? {
        return psiClass.annotations.find { it.qualifiedName == ENABLE_CONFIGURATION_PROPERTIES_FQN }
    }

    fun parseDeclaredClasses(annotation: PsiAnnotation): Set<String> {
        val value = annotation.findAttributeValue("value")!!
        val values = AnnotationUtil.arrayAttributeValues(value)
        // Entries that are not class literals are dropped, so only class references count as
        // declared.
        return values
            .asSequence()
            .mapNotNull { it as? PsiClassObjectAccessExpression }
            .map { psiClassObjectAccessExpression ->
                psiClassObjectAccessExpression.operand.type.canonicalText
            }.toSet()
    }
}
