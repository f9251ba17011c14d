/*
 * Finds the classes whose main method launches a given Spring Boot application class. It searches
 * production code for class-literal references to it, such as `App.class` inside
 * `SpringApplication.run(App.class, args)`. Each hit is walked up to its enclosing method, kept
 * only if that is a valid main method in a launchable class, and turned into a name-and-module
 * pair.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiMethodUtil
import com.intellij.psi.util.PsiTreeUtil

class JavaMainMethodProvider : SpringBootApplicationMainMethodProvider {

    override fun findMainMethodClass(springBootApplicationClass: PsiClass): Iterable<MainMethodClass> {
        // Production scope only, so references from test sources never produce a candidate.
        val searchScope = GlobalSearchScopes.projectProductionScope(springBootApplicationClass.project)
        return ReferencesSearch.search(springBootApplicationClass, searchScope)
                .asSequence()
                .map { it.element }
                .mapNotNull {
                    // Drops references that are not inside a class-literal expression, such as
                    // imports or type declarations.
                    PsiTreeUtil.getParentOfType(it, PsiClassObjectAccessExpression::class.java, true)
                }
                .mapNotNull {
                    PsiTreeUtil.getParentOfType(it, PsiMethod::class.java, true)
                }
                .filter(PsiMethodUtil::isMainMethod)
                .mapNotNull { it.containingClass }
                .filter { PsiMethodUtil.MAIN_CLASS.value(it) }
                .mapNotNull(this::toMainMethodClass)
                .asIterable()
    }

    /**
     * Returns null for classes without a qualified name (local or anonymous) or without a module,
     * and mapNotNull drops them.
     */
    private fun toMainMethodClass(psiClass: PsiClass): MainMethodClass? {
        val canonicalName = psiClass.qualifiedName ?: return null
        val module = psiClass.module ?: return null
        return MainMethodClass(canonicalName, module)
    }
}
