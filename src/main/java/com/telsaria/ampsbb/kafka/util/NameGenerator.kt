/*
 * Builds name generators: validBeanMethod yields one that accepts a name only when no bean in the
 * scope (the class's resolve scope by default) and no method of the class already uses it;
 * otherwise it appends a numeric postfix.
 */
package com.telsaria.ampsbb.kafka.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

interface NameGenerator {

    fun generateName(originalName: String): String

    companion object {

        fun validBeanMethod(
            project: Project,
            psiClass: PsiClass,
            beansScope: GlobalSearchScope = psiClass.resolveScope
        ): NameGenerator = with(UniqueNamePredicate) {
            anyName()
                .withUniqueBeanName(project, beansScope)
                .withUniqueMethodName(psiClass)
                .toNameGenerator()
        }
    }
}
