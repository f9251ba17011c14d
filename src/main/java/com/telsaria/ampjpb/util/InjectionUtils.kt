/*
 * Predicates that classify a PsiClass by fully qualified Spring, Spring Data and MyBatis names as
 * a component, repository, test, configuration or mapper, plus helpers that walk class
 * hierarchies. isBeanClass combines isInjectableSuperClass with the mapper check, and
 * getInjectableSuperTypes leaves out repositories. isSuperTypeOfSpringComponent caches its
 * inheritor search per class until the next PSI change; baseClassesAndInterfaces stores its
 * filtered supertype list under the key injectableTypes.
 */
package com.telsaria.ampjpb.util

import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.telsaria.ampintellij.cachedValue
import com.intellij.openapi.util.Key
import com.intellij.psi.CommonClassNames
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PsiModificationTracker

object InjectionUtils {
    fun isInjectableBeanClass(psiClass: PsiClass): Boolean = with(psiClass) {
        return isSpringComponent(this) || isSpringDataRepository(this)
    }

    /**
     * A NoRepositoryBean annotation excludes the class even if it extends Repository. When
     * Repository cannot be resolved in the class's scope, the result is false; the inheritance
     * check is deep, so indirect subtypes count.
     */
    fun isSpringDataRepository(psiClass: PsiClass): Boolean = with(psiClass) {
        if (hasAnnotation("org.springframework.data.repository.NoRepositoryBean")) return false
        val superClass = JavaPsiFacade.getInstance(project)
                .findClass("org.springframework.data.repository.Repository", resolveScope)
                ?: return false
        return isInheritor(superClass, true)
    }

    fun isSpringComponent(psiClass: PsiClass): Boolean = with(psiClass) {
        // Meta-annotations are followed, so annotations that themselves carry Component also
        // count.
        return MetaAnnotationUtil.isMetaAnnotated(this,
                listOf("org.springframework.stereotype.Component"))
    }

    fun isSpringTestClass(psiClass: PsiClass): Boolean = SpringAnnotationUtil.isAnnotatedByInheritance(psiClass,
            "org.springframework.test.context.BootstrapWith")

    fun isMyBatisMapperClass(psiClass: PsiClass): Boolean = SpringAnnotationUtil.isAnnotatedByInheritance(psiClass,
            "org.apache.ibatis.annotations.Mapper")
}

/**
 * Per-class cache slot for isSuperTypeOfSpringComponent.
 */
private val SUB_TYPE_OF_SPRING_COMPONENT_KEY =
    Key.create<CachedValue<Boolean>>("isSubTypeOfSpringComponent")

fun PsiClass.isSpringConfiguration(): Boolean {
    return isAnnotatedByInheritanceCached("org.springframework.context.annotation.Configuration")
}

fun PsiClass.isAnnotatedByInheritanceCached(annotationClass: String): Boolean {
    return SpringAnnotationUtil.isAnnotatedByInheritance(this, annotationClass)
}

fun PsiClass.isBeanClass(): Boolean {
    return isInjectableSuperClass() || InjectionUtils.isMyBatisMapperClass(this)
}

fun PsiClass.isInjectableSuperClass(): Boolean {
    return isSuperTypeOfSpringComponent() || InjectionUtils.isSpringDataRepository(this)
}

fun PsiClass.isSuperTypeOfSpringComponent(): Boolean {
    // True if the class or any inheritor is a component, so an interface implemented by a
    // component class counts. The result is dropped on any PSI modification, so the search runs at
    // most once per class between changes.
    return CachedValuesManager.getCachedValue(this, SUB_TYPE_OF_SPRING_COMPONENT_KEY) {
        val result = InjectionUtils.isSpringComponent(this) ||
                ClassInheritorsSearch.search(this).any { InjectionUtils.isSpringComponent(it) }
        CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT)
    }
}

fun PsiClass.autowiredConstructor(): PsiMethod? {
    val constructors = constructors
    // A single constructor is chosen whether or not it is annotated. Otherwise the first Autowired
    // constructor is returned, or null; a class with no declared constructors also gives null.
    return if (constructors.size == 1) {
        constructors.first()
    } else {
        constructors.firstOrNull {
            it.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")
        }
    }
}

fun PsiClass.getInjectableSuperTypes(): List<PsiClass> {
    if (InjectionUtils.isSpringDataRepository(this)) return emptyList()
    return getAllSupersExceptObject()
}

fun PsiClass.getAllSupersExceptObject(): List<PsiClass> {
    // Every supertype InheritanceUtil reports except java.lang.Object.
    return InheritanceUtil.getSuperClasses(this).filter { it.qualifiedName != CommonClassNames.JAVA_LANG_OBJECT }
}

fun PsiClass.findFirstSuper(includeSelf: Boolean = false, predicate: (PsiClass) -> Boolean): PsiClass? {
    var result: PsiClass? = null
    // Returning false from the processor stops the walk, so result holds the first match in
    // processSupers order.
    InheritanceUtil.processSupers(this, includeSelf) {
        if (predicate(it)) {
            result = it
            false
        } else {
            true
        }
    }
    return result
}

fun PsiClass.baseClassesAndInterfaces(includeBaseClass: Boolean): List<PsiClass> {
    val baseTypes = cachedValue("injectableTypes") {
        // interfaces are kept only when they belong to a module
        getInjectableSuperTypes().filter { !(it.isInterface && (!it.isInterface || it.module() == null)) }
    }
    // When requested, the class itself is appended after its supertypes.
    return if (includeBaseClass) baseTypes + this else baseTypes
}
