/*
 * Looks up a class by its qualified name through JavaPsiFacade.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

/**
 * JvmOverloads gives Java callers a form without the scope; when several classes match, the facade
 * returns one of them.
 */
object ClassFinder {

    /**
     * The class of the qualified name in the scope, all of the project and its libraries by
     * default; null when there is none.
     */
    @JvmStatic
    @JvmOverloads
    fun findClass(project: Project, fqn: String, scope: GlobalSearchScope = GlobalSearchScope.allScope(project)): PsiClass? =
        JavaPsiFacade.getInstance(project).findClass(fqn, scope)
}
