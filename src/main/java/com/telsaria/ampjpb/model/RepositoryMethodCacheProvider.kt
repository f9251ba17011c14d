/*
 * Project-level service that builds a PartTree from a method's name, handing the construction to
 * EntityUtil.raPsiCached and casting what it returns.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod

@Service(Service.Level.PROJECT)
class RepositoryMethodCacheProvider {
    companion object {
        /**
         * Returns the instance held by the given project's service container.
         */
        fun getInstance(project: Project): RepositoryMethodCacheProvider {
            return project.service<RepositoryMethodCacheProvider>()
        }
    }
    
    fun getPartTree(psiMethod: PsiMethod): PartTree {
        return EntityUtil.raPsiCached(psiMethod) {
            PartTree(psiMethod.getName())
        } as PartTree
    }
}
