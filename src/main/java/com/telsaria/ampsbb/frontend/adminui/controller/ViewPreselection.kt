/*
 * Works out which repository, and optionally which DTO, to preselect in the CRUD REST controller
 * view from a starting class, then applies that choice to the view model. A Spring Data repository
 * is selected on its own. An entity or a DTO class leads to a repository of the matching entity,
 * with the starting class kept as dtoClass. Selection waits for pending model updates before each
 * step, and picks the DTO only if selecting the repository succeeded.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.InjectionUtils
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

internal data class ViewPreselection(val repo: PsiClass, val dtoClass: PsiClass?) {
    suspend fun select(vm: CrudRestControllerViewModel) {
        vm.joinModelUpdates()
        if (vm.selectRepo(repo)) {
            if (dtoClass != null) {
                vm.joinModelUpdates()
                vm.selectDto(dtoClass)
            }
        }
    }

    companion object {
        fun computePreselection(psiClass: PsiClass, searchScope: GlobalSearchScope): ViewPreselection? {
            val project = psiClass.project
            when {
                InjectionUtils.isSpringDataRepository(psiClass) ->
                    return ViewPreselection(psiClass, null)

                EntityUtil.isEntity(psiClass) -> {
                    val repo = findRepoForEntity(psiClass, searchScope) ?: return null
                    return ViewPreselection(repo, dtoClass = psiClass)
                }

                else -> {
                    val entityClass = EntityDtoService.getInstance(project).findEntityByDtoClass(psiClass) ?: return null
                    val repo = findRepoForEntity(entityClass, searchScope) ?: return null
                    return ViewPreselection(repo, dtoClass = psiClass)
                }
            }
        }

        private fun findRepoForEntity(entityClass: PsiClass, searchScope: GlobalSearchScope): PsiClass? {
            val project = entityClass.project
            val entityQName = entityClass.qualifiedName ?: return null
            // When several repositories serve the same entity, one is picked at random; with none,
            // the result is null and nothing is preselected.
            return RepositorySearch.getInstance(project).getRepositories(searchScope, entityQName).distinct()
                .randomOrNull()
        }

    }
}
