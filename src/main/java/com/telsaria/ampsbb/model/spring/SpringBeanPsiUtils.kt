/*
 * Extension helpers that read annotations from PSI declarations. transactional and
 * getAnnotationValue memoize their results through cachedValue, getValueStringList flattens an
 * attribute into strings, and getDefaultBeanName defers to BeanNamingService.
 */
package com.telsaria.ampsbb.model.spring

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.bean.injection.BeanNamingService
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiModifierListOwner

val PsiModifierListOwner.transactional: Transactional?
    get() = cachedValue {
        // Only the Spring annotation is read, looked up by its fully qualified name.
        val transactional = getAnnotation("org.springframework.transaction.annotation.Transactional")
        // Null when the annotation is absent; otherwise Transactional.parse builds the value.
        transactional?.let(Transactional.Companion::parse)
    }

fun PsiModifierListOwner.getAnnotationValue(annotationFqn: String, attributeName: String? = null): List<String> =
    cachedValue {
        // A missing annotation gives an empty list, not null.
        val annotation = getAnnotation(annotationFqn) ?: return@cachedValue emptyList<String>()
        annotation.getValueStringList(attributeName)
    }

/**
 * A null attribute name reads the value attribute.
 */
fun PsiAnnotation.getValueStringList(attributeName: String? = null): List<String> {
    // findDeclaredAttributeValue ignores the defaults of the annotation type, so an attribute that
    // is not written gives an empty list; e.g. value = {"a", "b"} gives ["a", "b"].
    val value = findDeclaredAttributeValue(attributeName)
    // A single value gives a one-element list; entries without a string value are dropped.
    return AnnotationUtil.arrayAttributeValues(value).mapNotNull(AnnotationUtil::getStringAttributeValue)
}

/**
 * The name comes entirely from BeanNamingService, and may be null.
 */
fun PsiModifierListOwner.getDefaultBeanName(): String? =
    BeanNamingService.getInstance(project).getDefaultBeanName(this)
