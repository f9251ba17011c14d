/*
 * Finds a project's domain model classes: JPA entities, Spring Data MongoDB, Elasticsearch and
 * JDBC mapped classes, and MyBatis entities. It also looks them up by table name or qualified
 * name. Lazy searches build one Query per domain type. MyBatis results come from its own helper.
 * The other types merge annotated-element searches over annotation classes resolved in library
 * scope, with duplicates removed by fully qualified name. Eager methods walk those queries in a
 * read action and keep only classes whose language the multi-language manager supports. For JDBC
 * in Spring Data Relational projects, they also add the domain classes of repositories.
 * IndexNotReadyException is logged and yields empty or partial results rather than being rethrown.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampintellij.multilanguage.SupportedLanguagesManager
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.backend.mybatis.dom.MyBatisSearchHelper
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.QueryUtil
import com.telsaria.ampjpb.util.SearchHelper
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.util.AbstractQuery
import com.intellij.util.EmptyQuery
import com.intellij.util.MergeQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import com.intellij.util.mappingNotNull

/**
 * Project-level service, so each project gets its own instance and its own helper references,
 * obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class DomainEntitySearch(val project: Project) {

    companion object {

        private val log = Logger.getInstance(DomainEntitySearch::class.java)

        @JvmStatic
        fun getInstance(project: Project): DomainEntitySearch = project.service()
    }

    private val entitySearch = EntitySearch.getInstance(project)
    private val libraryScope = LibraryScopeCache.getInstance(project)
    private val myBatisSearch = MyBatisSearchHelper.getInstance(project)

    fun getDomainClasses(
        domainEntityType: DomainEntityType,
        scope: GlobalSearchScope
    ): Collection<PsiClass> {
        // JPA and MyBatis return straight from their dedicated searches, so the language filter
        // and the repository step below never apply to them.
        if (domainEntityType == DomainEntityType.JPA) {
            return entitySearch.getEntities(scope)
        }

        if (domainEntityType == DomainEntityType.MY_BATIS) {
            return myBatisSearch.findEntitiesQuery(scope).map { it.psiClass }
        }

        // If multi-language project - need to check, which language classes to use
        val classes = mutableListOf<PsiClass>()
        val languagesManager = SupportedLanguagesManager.getInstance(project)
        // The processor always returns true, so the walk visits every class the query yields.
        walkDomainClasses(domainEntityType, scope) { psiClass ->
            if (languagesManager.isLanguageSupported(psiClass.language)) {
                classes.add(psiClass)
            }
            true
        }

        // Only this branch removes duplicates explicitly, because a class found both by its Table
        // annotation and as a repository's domain type would otherwise be added twice; distinctBy
        // keeps the first occurrence.
        if (domainEntityType == DomainEntityType.JDBC && HProjectUtils.isSpringDataRelationalProject(project)) {
            return runReadAction {
                try {
                    val repositorySearch = RepositorySearch.getInstance(project)
                    repositorySearch.getRepositories(scope).forEach { psiClass ->
                        val domainClass = repositorySearch.getDomainClass(psiClass) ?: return@forEach
                        if (languagesManager.isLanguageSupported(domainClass.language)
                            && PojoBeanUtils.isJdbcTable(domainClass)) {
                            classes.add(domainClass)
                        }
                    }
                } catch (e: IndexNotReadyException) {
                    log.warn("Index not ready exception during JDBC repository search", e)
                }

                // make sure returns only unique entities
                classes.distinctBy { it.qualifiedName }
            }
        }

        return classes
    }

    /**
     * Only an IndexNotReadyException thrown while building the query is caught here. Exceptions
     * raised when the caller later iterates the wrapped query are not caught.
     */
    fun getDomainClassesQuery(domainEntityType: DomainEntityType, scope: GlobalSearchScope): Query<PsiClass> {
        return try {
            AbstractQuery.wrapInReadAction(getDomainsQuery(domainEntityType, scope))
        } catch (e: IndexNotReadyException) {
            log.warn("Index not ready exception during domain search", e)
            EmptyQuery()
        }
    }

    /**
     * Runs the whole walk under one read action. An IndexNotReadyException ends it early, leaving
     * the processor with whatever it already received.
     */
    private fun walkDomainClasses(
        domainEntityType: DomainEntityType,
        scope: GlobalSearchScope,
        processor: Processor<PsiClass>
    ) {
        runReadAction {
            try {
                getDomainsQuery(domainEntityType, scope).forEach(processor)
            } catch (e: IndexNotReadyException) {
                log.warn("Index not ready exception during domain search", e)
            }
        }
    }

    /**
     * @return Query of domain classes of [domainEntityType] within [scope]
     */
    private fun getDomainsQuery(domainEntityType: DomainEntityType, scope: GlobalSearchScope): Query<PsiClass> {
        // MyBatis has no annotation list, so its helper query is mapped lazily with mapping,
        // unlike the eager map used in getDomainClasses.
        if (domainEntityType == DomainEntityType.MY_BATIS) {
            return myBatisSearch.findEntitiesQuery(scope).mapping { it.psiClass }
        }

        // Annotation classes are resolved only among libraries, while the classes carrying them
        // are searched in the caller's scope.
        val librariesOnlyScope = libraryScope.librariesOnlyScope
        // For example, JPA with all three annotations present gives three searches merged into one
        // query, filtered by FQN. If no annotation class resolves, the result is an EmptyQuery.
        return getDomainAnnotations(domainEntityType, librariesOnlyScope)
            .map { AnnotatedElementsSearch.searchElements(it, scope, PsiClass::class.java) }
            .reduceOrNull { query, other -> MergeQuery(query, other) }
            ?.let(QueryUtil::uniqueByFqn)
            ?: EmptyQuery()
    }

    private fun getDomainAnnotations(
        domainEntityType: DomainEntityType,
        searchScope: GlobalSearchScope
    ): Collection<PsiClass> {
        // The when is exhaustive, and MY_BATIS returns early because it is handled entirely by the
        // MyBatis helper.
        val annotationFqns = when (domainEntityType) {
            DomainEntityType.JPA -> JpaEntityAnnotation.Entity.getAllFqns(project) +
                JpaEntityAnnotation.MappedSuperclass.getAllFqns(project) +
                JpaEntityAnnotation.Embeddable.getAllFqns(project)
            DomainEntityType.MONGODB -> listOf("org.springframework.data.mongodb.core.mapping.Document")
            DomainEntityType.ELASTICSEARCH -> listOf("org.springframework.data.elasticsearch.annotations.Document")
            DomainEntityType.JDBC -> listOf("org.springframework.data.relational.core.mapping.Table")
            DomainEntityType.MY_BATIS -> return emptyList()
        }
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        // Annotation FQNs missing from the library classpath are dropped, so a project without
        // Spring Data MongoDB gets an empty list and then an empty query for MONGODB.
        return annotationFqns.mapNotNull { javaPsiFacade.findClass(it, searchScope) }
    }

    fun getAllDomainClassesByElementQuery(element: PsiElement): Query<PsiClass> {
        // Elements outside any module produce no results. Otherwise the search is limited to
        // production code visible from the element.
        val module = element.module() ?: return EmptyQuery()
        val searchScope = ProductionDelegatingGlobalSearchScope(element.resolveScope)
        val domainEntityTypes = DomainEntityType.entries.asSequence()
                .filter { it.isAvailable(project, module) }
        return getDomainClassesQuery(searchScope, domainEntityTypes)
    }

    /**
     * Per-type queries are merged without a cross-type uniqueness pass, so a class matching two
     * domain types is yielded once for each. Unlike the two-argument overload,
     * IndexNotReadyException is not caught here.
     */
    fun getDomainClassesQuery(scope: GlobalSearchScope,
                              domainEntityTypes: Sequence<DomainEntityType>
    ): Query<PsiClass> {
        return domainEntityTypes
                .map { getDomainsQuery(it, scope) }
            .reduceOrNull { query, other -> MergeQuery(query, other) }
            ?.let { AbstractQuery.wrapInReadAction(it) }
            ?: EmptyQuery()
    }

    /**
     *
     * @return All available entities within module of [element]
     */
    fun getAllDomainClassesByElement(element: PsiElement,
                                     isOnlyProduction: Boolean = true): Sequence<PsiClass> {
        val module = element.module() ?: return emptySequence()
        // With isOnlyProduction false, test sources in the element's resolve scope are included
        // too.
        val searchScope = if (isOnlyProduction) {
            ProductionDelegatingGlobalSearchScope(element.resolveScope)
        } else {
            element.resolveScope
        }
        // The sequence is lazy, so getDomainClasses runs for a type only when iteration reaches
        // it.
        return DomainEntityType.entries.asSequence()
                .filter { it.isAvailable(project, module) }
                .flatMap { getDomainClasses(it, searchScope) }
    }

    /**
     * Find entity by table name, using all available domain types
     */
    fun findByTableName(
        tableName: String,
        searchScope: EntitySearch.SearchScope = EntitySearch.SearchScope.ALL
    ): PsiClass? {
        // JPA is tried first, and JDBC is consulted only if JPA finds nothing. Types not available
        // in the project are skipped.
        return sequenceOf(DomainEntityType.JPA, DomainEntityType.JDBC)
                .filter { it.isAvailable(project) }
                .mapNotNull { findByTableName(it, tableName, searchScope) }
                .firstOrNull()
    }

    fun findByTableName(
        domainEntityType: DomainEntityType,
        tableName: String,
        searchScope: EntitySearch.SearchScope = EntitySearch.SearchScope.ALL
    ): PsiClass? {
        if (domainEntityType == DomainEntityType.JPA) {
            return EntitySearch.getInstance(project).findByTableName(tableName, searchScope)
        }

        // MongoDB, Elasticsearch and MyBatis have no table-name lookup, so they always yield null.
        if (domainEntityType != DomainEntityType.JDBC) {
            return null
        }

        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        val scope = EntitySearch.getGlobalSearchScope(project, searchScope)
        // This is a linear scan. Each JDBC class's table value is passed through the physical
        // naming strategy and then compared with compareIdentifier, and the first match wins.
        return getDomainClasses(domainEntityType, scope).firstOrNull { element ->
            val pojoBean = JdbcTablePsi.getInstance(element)
            DbIdentifierHelper.compareIdentifier(namingStrategy.toTableName(pojoBean.table), tableName)
        }
    }

    /**
     * This works on an already collected set. Classes are grouped by domain type, and types other
     * than JPA and JDBC are ignored.
     */
    fun findByTableName(
        scopeEntities: Collection<PsiClass>,
        tableName: String
    ): PsiClass? {
        val classesByType = scopeEntities.groupBy(PojoBeanUtils::getDomainType)
        // An empty JPA group is skipped. A JPA match returns immediately, before any JDBC class is
        // examined.
        classesByType[DomainEntityType.JPA]?.takeIf(Collection<PsiClass>::isNotEmpty)?.let { jpaClasses ->
            val pc = EntitySearch.getInstance(project).findByTableName(jpaClasses, tableName)
            if (pc != null) {
                return pc
            }
        }

        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        // The JDBC fallback uses the same naming-strategy comparison as the project-wide lookup,
        // and it is null when the set holds no JDBC classes.
        return classesByType[DomainEntityType.JDBC]?.firstOrNull { element ->
            val pojoBean = JdbcTablePsi.getInstance(element)
            DbIdentifierHelper.compareIdentifier(namingStrategy.toTableName(pojoBean.table), tableName)
        }
    }

    /**
     * Find PsiClass by [qualifiedName] and check that it is entity
     */
    fun findByQualifiedName(qualifiedName: String): PsiClass? {
        // A class found by name is returned only if it is a JPA entity or a JDBC table. Any other
        // class gives null.
        val pc = runReadAction { SearchHelper.getInstance(project).findClass(qualifiedName) }
        return pc?.takeIf { EntityUtil.isEntity(it) || PojoBeanUtils.isJdbcTable(it) }
    }

    /**
     * Collect all JPA and JDBC domain classes within [searchScope] and wrap them as [Entity]
     */
    @JvmOverloads
    fun getAllWrapEntities(searchScope: GlobalSearchScope = GlobalSearchScope.allScope(project)): List<Entity> {
        // Eager: JPA classes come first, then JDBC classes, and classes that toSpecificEntity
        // cannot wrap are dropped. No duplicates are removed across the two lists.
        return (getDomainClasses(DomainEntityType.JPA, searchScope) +
                getDomainClasses(DomainEntityType.JDBC, searchScope))
            .mapNotNull(EntityUtil::toSpecificEntity)
    }

    /**
     * Lazy counterpart: its JDBC half comes only from the Table annotation search. It therefore
     * omits repository domain classes and the language filter that getAllWrapEntities applies.
     */
    fun getAllWrapEntitiesQuery(searchScope: GlobalSearchScope = GlobalSearchScope.allScope(project)): Query<Entity> {
        return MergeQuery(getDomainClassesQuery(DomainEntityType.JPA, searchScope),
    getDomainClassesQuery(DomainEntityType.JDBC, searchScope)).mappingNotNull(EntityUtil::toSpecificEntity)
    }

}
