/*
 * A project-level service that groups candidate domain classes under the caption of each entity
 * kind available in the project or module. JPA entities come from EntitySearch, and every other
 * kind comes from DomainEntitySearch, both within the given search scope.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

@Service(Service.Level.PROJECT)
class PojoBeanDecorator(val project: Project) {
    companion object {
        fun getInstance(project: Project): PojoBeanDecorator {
            return project.service<PojoBeanDecorator>()
        }
    }

    val fieldHelpTooltip: String?
        get() = EntityResourceBundle.message("domain.entity.help.tooltip")

    fun getPojoCandidateGroups(
        module: Module? = null,
        searchScope: GlobalSearchScope = GlobalSearchScope.allScope(project)
    ): Map<String, List<PsiClass>> {
        // A kind whose isAvailable check fails gets no map entry. An available kind with no
        // matches maps to an empty list. The scope defaults to the whole project including
        // libraries.
        return DomainEntityType.entries
            .filter { it.isAvailable(project, module) }
            .associate { it.caption to searchClasses(it, searchScope) }
    }

    private fun searchClasses(type: DomainEntityType, searchScope: GlobalSearchScope): List<PsiClass> {
        val searchResult = when {
            type == DomainEntityType.JPA -> EntitySearch.getInstance(project).getEntities(searchScope)
            else -> DomainEntitySearch.getInstance(project).getDomainClasses(type, searchScope)
        }
        return searchResult.filterNotNull().toList()
    }
}
