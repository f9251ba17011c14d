/*
 * Resolves a class by fully qualified name through the Java PSI facade in the given scope. Only
 * when that fails and the Kotlin plugin runs in K2 mode does it retry through
 * platformMutabilityWrapper, passing it the same lookup; otherwise a miss returns null.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.util.ClassFinder
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginModeProvider
import org.jetbrains.kotlin.idea.caches.lightClasses.platformMutabilityWrapper
import org.jetbrains.kotlin.name.FqName

class KtClassFinder : ClassFinder {
    override fun findClass(project: Project, fqn: String, scope: GlobalSearchScope): PsiClass? {
        fun getClass(fqn: String): PsiClass? {
            return JavaPsiFacade.getInstance(project).findClass(fqn, scope)
        }

        val psiClass = getClass(fqn)
        if (psiClass !== null) return psiClass

        return if (KotlinPluginModeProvider.isK2Mode()) {
            platformMutabilityWrapper(FqName(fqn), ::getClass)
        } else {
            null
        }
    }
}
