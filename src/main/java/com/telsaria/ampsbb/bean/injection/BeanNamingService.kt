/*
 * Resolves the bean name for a class, method or field: an explicit name from an annotation wins,
 * and otherwise a default is derived from the element's own name. getBeanName tries
 * getExplicitBeanName first, which caches per element the name read by getBeanNames from the
 * annotation that getExplicitBeanNameAnnotation picks. The annotation search checks a Spring
 * Qualifier before the bean annotations that BeanService collects for the element's module. One
 * instance exists per project and is fetched through getInstance.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiNamedElement
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.util.Locale

@Service(Service.Level.PROJECT)
class BeanNamingService {

    @RequiresReadLock
    fun getBeanName(psiElement: PsiElement): String? {
        // Only modifier-list owners can carry annotations, so any other element goes straight to
        // the default name.
        if (psiElement is PsiModifierListOwner) {
            val explicitBeanName = getExplicitBeanName(psiElement)
            if (explicitBeanName != null) {
                return explicitBeanName
            }
        }
        return getDefaultBeanName(psiElement)
    }

    fun getDefaultBeanName(psiElement: PsiElement): String? {
        // Any element that is not a class, method or field yields null.
        if (psiElement is PsiClass || psiElement is PsiMethod || psiElement is PsiField) {
            val locale = Locale.ROOT
            // An element without a name yields null rather than an empty bean name.
            val elementName = (psiElement as? PsiNamedElement)?.name ?: return null
            @Suppress("UsePropertyAccessSyntax")
            return if (elementName.length > 1 && elementName[0].isUpperCase() && elementName[1].isUpperCase()) {
                // A name starting with two capitals, such as "URLService", is kept as it is.
                elementName
            } else if (elementName.isNotEmpty()) {
                // Lowercases just the first character independent of locale, so "UserService"
                // becomes "userService"; an empty name is returned unchanged.
                elementName[0].lowercase(locale) + elementName.substring(1)
            } else {
                elementName
            }
        }
        return null
    }

    @RequiresReadLock
    fun getExplicitBeanNameAnnotation(methodOrClass: PsiModifierListOwner): PsiAnnotation? {
        val annotations = methodOrClass.annotations
        if (annotations.isEmpty()) return null
        // Cheap early exit: if no annotation declares a name or value attribute, no explicit name
        // can exist, so the module scan below is skipped.
        if (annotations.none { it.hasAttribute("name") || it.hasAttribute("value") }) return null
        val qualifierAnnotation = methodOrClass.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")
        // A Qualifier with a declared string value is returned before any bean annotation is
        // looked at, so it overrides a name given by a component annotation on the same element.
        if (qualifierAnnotation != null) {
            val qualifiers = AnnotationUtil.getDeclaredStringAttributeValue(qualifierAnnotation, "value")
            if (qualifiers != null) {
                return qualifierAnnotation
            }
        }

        val project = methodOrClass.project
        val beanService = BeanService.getInstance(project)
        val isClass = methodOrClass is PsiClass
        // Bean annotations are collected per module, so an element outside a live module has no
        // explicit name.
        val module = methodOrClass.module() ?: return null
        if (module.isDisposed) return null
        // Classes are matched against the module's bean annotations directly, while methods use
        // the recursive collection starting from beanAnnotationPsi; if that is absent, a method
        // gets null.
        val beanAnnotations = if (isClass) {
            beanService.collectBeanAnnotations(module)
        } else {
            beanService.collectBeanAnnotationsRecursive(
                module,
                beanService.beanAnnotationPsi ?: return null
            )
        }

        for (annotation in beanAnnotations) {
            val annotationFqn = annotation.qualifiedName ?: continue
            val componentAnnotation = methodOrClass.getAnnotation(annotationFqn)
                    as PsiAnnotation? ?: continue
            // For methods, a string in name or value, single or in an array, is enough; classes
            // accept only a declared string value attribute.
            if (!isClass && getBeanNames(componentAnnotation) != null) {
                return componentAnnotation
            }
            val beanNameAttributeValue = AnnotationUtil.getDeclaredStringAttributeValue(componentAnnotation, "value")
            if (beanNameAttributeValue != null) {
                return componentAnnotation
            }
        }

        return null
    }

    fun getExplicitBeanName(methodOrClass: PsiModifierListOwner): String? {
        // The scan runs inside cachedValue, so repeated calls for the same element reuse the
        // result, including a null result.
        val cachedBeanName = methodOrClass.cachedValue() {
            val beanNameAnnotation = getExplicitBeanNameAnnotation(methodOrClass)
            val beanName = beanNameAnnotation?.let {
                getBeanNames(it)
            }
            beanName
        }

        return cachedBeanName
    }

    fun getValueStringList(
        annotation: PsiAnnotation,
        attributeName: String = "value"
    ): List<String> {
        // If the requested attribute is not declared, the attribute found with a null name is used
        // instead.
        val attributeValue = annotation.findDeclaredAttributeValue(attributeName)
            ?: annotation.findDeclaredAttributeValue(null)
        // A single value and an array both become a list, and entries that are not strings are
        // dropped, so an empty list means no usable name.
        return AnnotationUtil.arrayAttributeValues(attributeValue)
            .mapNotNull {
                AnnotationUtil.getStringAttributeValue(it)
            }
    }

    private fun getBeanNames(annotation: PsiAnnotation): String? {
        // name is preferred over value, and only the first entry counts: an annotation with name =
        // {"a", "b"} gives "a".
        val namesList = getValueStringList(annotation, "name")
        if (namesList.isNotEmpty()) return namesList.firstOrNull()

        val valuesList = getValueStringList(annotation, "value")
        if (valuesList.isNotEmpty()) return valuesList.firstOrNull()

        return null
    }

    companion object {
        fun getInstance(project: Project): BeanNamingService =
            project.service<BeanNamingService>()
    }
}
