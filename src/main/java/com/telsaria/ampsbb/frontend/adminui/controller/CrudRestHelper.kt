/*
 * Builds the choice lists for a CRUD REST setup from IntelliJ index searches: Spring Data
 * repositories, proxy services, DTO sources and specification filters for an entity. Each collect
 * method runs a search service limited to the given scope and wraps each result in an item type.
 * Several lists begin with a fixed first entry. findEntity resolves the domain class of a
 * repository. The project given to the constructor is used by every search.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

class CrudRestHelper(private val project: Project) {

    companion object {
        /**
         * True only when both Spring Data and Spring Web are found in the scope; the Spring Web
         * check is not run when Spring Data is missing, because && short-circuits.
         */
        fun hasSpringDataAndSpringWebInScope(project: Project, searchScope: GlobalSearchScope) =
            HProjectUtils.isSpringDataAvailable(project, searchScope) && SpringUtil.isSpringWeb(project, searchScope)
    }

    /**
     * Repositories annotated with NoRepositoryBean are dropped, and the rest are sorted by class
     * name so the list order does not depend on search order.
     */
    fun collectRepos(searchScope: GlobalSearchScope): List<RepoItem> = RepositorySearch.getInstance(project)
        .getSpringDataRepositoriesQuery(searchScope)
        .asSequence()
        .filter { !it.hasAnnotation("org.springframework.data.repository.NoRepositoryBean") }
        .map { RepoItem.Existing(it) }
        .sortedBy { it.className }
        .toList()

    fun collectProxyServices(searchScope: GlobalSearchScope): List<ProxyServiceClassItem> {
        val list = mutableListOf<ProxyServiceClassItem>()
        // None always comes first, so the list is never empty even when no services are found.
        list += ProxyServiceClassItem.None
        list += BeanSearch.getInstance(project)
            .queryServices(searchScope)
            .map { ProxyServiceClassItem.Cls(it) }
            .toList()
        return list
    }

    fun collectDtoItems(entityClass: PsiClass, searchScope: GlobalSearchScope): List<DtoItem> {
        val list = mutableListOf<DtoItem>()
        // The entity itself comes first, then MapStruct DTOs, then custom-mapper DTOs; distinct is
        // applied within each source only, so one DTO class can appear once for each source.
        list += DtoItem.DomainEntity(entityClass)

        list += MapStructUtil.getMappersForEntity(entityClass, searchScope)
            .filterByEntity(entityClass)
            .map { DtoItem.MapStruct(it) }
            .toList()

        list += CustomMapperSearch.findMappingsForClass(entityClass, null, searchScope)
            .filterByEntity(entityClass)
            .map { DtoItem.CustomMapper(it) }
            .toList()

        return list
    }

    /**
     * Leave only mappers with known entity-dto pairs
     */
    private fun Iterable<EntityDtoModel>.filterByEntity(entityClass: PsiClass): Sequence<PsiClass> = this.asSequence()
        .filter { it.entityPointer.element == entityClass }
        .mapNotNull { it.dtoPointer.element }
        // Filter out basic datatypes
        .filter { dtoClass -> dtoClass.qualifiedName?.let { Datatypes.BasicDatatype.getInstanceStrict(it) } == null }
        .distinct()

    fun collectFilters(entityClass: PsiClass, searchScope: GlobalSearchScope): List<FilterItem> {
        val list = mutableListOf<FilterItem>()
        list += FilterItem.None
        // The filter search runs inside runProcess with a fresh EmptyProgressIndicator, so it has
        // an indicator of its own wherever this method is called from; its results follow the None
        // entry.
        val filters = ProgressManager.getInstance().runProcess(
            Computable { SpecificationFilterSearch.findFiltersForEntity(entityClass, searchScope).map { FilterItem.Cls(it) } },
            EmptyProgressIndicator()
        )
        list += filters
        return list
    }

    /**
     * Returns null when the repository has no resolvable domain class or when that class's file
     * lies outside the scope.
     */
    fun findEntity(repo: PsiClass, scope: GlobalSearchScope): PsiClass? =
        RepositorySearch.getInstance(project)
            .getDomainClass(repo)
            ?.takeIf { scope.accept(it.containingFile.virtualFile) }
}
