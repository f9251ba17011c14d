/*
 * Contract for listing injection declarations of a given class, and callers must hold a read lock;
 * create builds the implementation bound to one project.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresReadLock

interface AutowiredInSearch {

    @RequiresReadLock
    fun findAutowiredIn(psiClass: PsiClass): List<InjectionDeclaration>

    companion object {
        fun create(project: Project): AutowiredInSearchImpl {
            return AutowiredInSearchImpl(project)
        }
    }
}
