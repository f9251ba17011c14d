package com.telsaria.ampjpb.util

import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass

object InjectionUtils {
    fun PsiClass.isInjectableBeanClass(): Boolean {
        return isSpringComponent() || isSpringDataRepository()
    }

    fun PsiClass.isSpringDataRepository(): Boolean {
        // Interfaces marked NoRepositoryBean are base types, not beans, even though they extend
        // Repository.
        if (hasAnnotation("org.springframework.data.repository.NoRepositoryBean")) return false
        // When Spring Data is not on the class path the lookup fails and the class is not a
        // repository.
        val superClass = JavaPsiFacade.getInstance(project)
                .findClass("org.springframework.data.repository.Repository", resolveScope)
                ?: return false
        // Checks the inheritance deeply, so indirect subtypes of Repository count.
        return isInheritor(superClass, true)
    }

    fun PsiClass.isSpringComponent(): Boolean {
        // Meta-annotated classes count too, so stereotypes built on Component, such as Service,
        // match.
        return MetaAnnotationUtil.isMetaAnnotated(this,
                listOf("org.springframework.stereotype.Component"))
    }

    fun PsiClass.isSpringTestClass(): Boolean = SpringAnnotationUtil.isAnnotatedByInheritance(this,
            "org.springframework.test.context.BootstrapWith")

    fun PsiClass.isMyBatisMapperClass(): Boolean = SpringAnnotationUtil.isAnnotatedByInheritance(this,
            "org.apache.ibatis.annotations.Mapper")
}
