/*
 * Narrows the configuration classes found in the given scope to the security configurations.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampsbb.service.ConfigurationSearcher
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import kotlin.sequences.Sequence

object SecurityConfigurationsSearch {
    /**
     * The Sequence filter is lazy, so each class is tested only as the caller iterates.
     */
    fun collectSecurityConfigurations(project: Project, scope: GlobalSearchScope): Sequence<PsiClass> =
        ConfigurationSearcher.getInstance(project).collectConfigurations(scope).filter { it.isSecurityConfiguration() }
}
