/*
 * This is a project service that remembers the name of a naming-strategy class. Because it extends
 * the standard strategy, every name passes through unchanged whatever class is set. setStrategyFqn
 * uses JavaPsiFacade, under a read action, to check that a class of that name exists before
 * keeping it.
 */
package com.telsaria.ampjpb.liquibase.ns

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope

/**
 * The naming strategy class of the project's own sources chosen in the settings. The class is only
 * found, not run inside the IDE, so the model's names pass as they are.
 */
class CustomPhysicalNamingStrategy(private val project: Project) : PhysicalNamingStrategyStandardImpl() {

    var strategyFqn: String? = null
        private set

    /**
     * Takes the class of that name (null clears it); false when the project holds no such class.
     */
    fun setStrategyFqn(fqn: String?): Boolean {
        // A blank name clears the setting and always succeeds.
        if (fqn.isNullOrBlank()) {
            strategyFqn = null
            return true
        }
        val found = runReadAction {
            JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project)) != null
        }
        // An unknown name leaves the previous value in place.
        if (found) strategyFqn = fqn
        return found
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): CustomPhysicalNamingStrategy =
            project.getService(CustomPhysicalNamingStrategy::class.java)
    }
}
