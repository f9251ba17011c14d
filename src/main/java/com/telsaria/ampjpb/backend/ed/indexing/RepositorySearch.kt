/*
 * Project-level service that finds Spring Data repository interfaces and works out which domain
 * entity each one manages. Repository discovery starts from the cached marker interface class and
 * runs an inheritor search over the given scope, feeding each hit to a processor. If the index is
 * not ready, the exception is logged and the walk stops. Domain resolution walks supertypes
 * depth-first until it reaches the marker Repository or a MyBatis base mapper, then takes the
 * first type argument. MyBatis mapper classes are resolved through MyBatisSearchHelper instead.
 */
package com.telsaria.ampjpb.backend.ed.indexing

import com.telsaria.ampintellij.backend.LibraryModificationTracker
import com.telsaria.ampintellij.multilanguage.SupportedLanguagesManager
import com.telsaria.ampjpb.backend.mybatis.dom.MyBatisSearchHelper
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.QueryUtil
import com.telsaria.ampjpb.util.SpringConstants
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiType
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.InheritanceUtil
import com.intellij.util.CommonProcessors
import com.intellij.util.EmptyQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class RepositorySearch(val project: Project) {

    companion object {
        const val SPRING_DATA_REPOSITORY_FQN = "org.springframework.data.repository.Repository"
        const val JPA_REPOSITORY_FQN = "org.springframework.data.jpa.repository.JpaRepository"

        const val MONGODB_REPOSITORY_FQN = "org.springframework.data.mongodb.repository.MongoRepository"

        const val ELASTICSEARCH_REPOSITORY_FQN =
            "org.springframework.data.elasticsearch.repository.ElasticsearchRepository"

        const val LIST_CRUD_REPOSITORY_FQN = "org.springframework.data.repository.ListCrudRepository"

        @JvmStatic
        fun getInstance(project: Project): RepositorySearch = project.service()

        @JvmStatic
        fun isRepository(file: PsiFile): Boolean = getRepositoryClass(file)?.let { isRepository(it) } ?: false

        @JvmStatic
        fun isRepository(repositoryClass: PsiClass): Boolean {
            // Deep inheritance is checked, so an interface extending JpaRepository counts as well
            // as one extending Repository directly. If the marker class is not on the classpath,
            // this returns false.
            if (!repositoryClass.isValid || !SupportedLanguagesManager.isElementSupported(repositoryClass)) return false
            return getSpringDataRepositoryPsiClass(repositoryClass.project)?.let {
                repositoryClass.isInheritor(it, true)
            } ?: false
        }

        @JvmStatic
        fun getRepositoryClass(file: PsiFile?): PsiClass? = file.firstClass?.takeIf { isRepository(it) }

        // Cached per project and invalidated on library changes
        @JvmStatic
        fun getSpringDataRepositoryPsiClass(project: Project): PsiClass? {
            // A smart pointer is cached instead of the class itself so the value survives PSI
            // reparsing; element is null if the pointer no longer resolves.
            return CachedValuesManager.getManager(project).getCachedValue(project) {
                CachedValueProvider.Result.create(
                    JavaPsiFacade.getInstance(project).findClass(
                        SPRING_DATA_REPOSITORY_FQN, GlobalSearchScope.allScope(project)
                    )?.createSmartPointer(),
                    LibraryModificationTracker.getInstance(project)
                )
            }?.element
        }

        fun isJpaSpecificationExecutor(repositoryClass: PsiClass): Boolean {
            return InheritanceUtil.isInheritor(
                repositoryClass, "org.springframework.data.jpa.repository.JpaSpecificationExecutor"
            )
        }

        fun isReactiveRepository(repositoryClass: PsiClass?): Boolean {
            return repositoryClass != null
                    && SpringConstants.Data.Reactive.repositories
                .any { InheritanceUtil.isInheritor(repositoryClass, it) }
        }
    }

    /**
     * Matches on the canonical text of the domain type, so UserRepo : JpaRepository<User, Long> is
     * returned for entityFqn "com.x.User" when User lives in com.x.
     */
    fun getRepositories(scope: GlobalSearchScope, entityFqn: String): Collection<PsiClass> {
        val result = ArrayList<PsiClass>()
        walkRepositoryClasses(scope) {
            val repositoryDomainType = getDomainType(it::getSuperTypes)
            if (repositoryDomainType?.equalsToText(entityFqn) == true) {
                result.add(it)
            }
            // Returning true keeps the walk going so every matching repository is collected.
            true
        }
        return result
    }

    fun getRepositories(
        scope: GlobalSearchScope,
        includeCentralRepositoryMarkerInterface: Boolean = false
    ): Collection<PsiClass> {
        val collector: CommonProcessors.CollectProcessor<PsiClass> = CommonProcessors.CollectProcessor()
        walkRepositoryClasses(scope, collector)
        val result = mutableListOf<PsiClass>()
        // When requested, the marker interface goes first in the list, ahead of all its
        // inheritors.
        if (includeCentralRepositoryMarkerInterface) {
            getSpringDataRepositoryPsiClass(project)?.let {
                result += it
            }
        }
        result += collector.results
        return result
    }

    fun getDomainClass(repositoryClass: PsiClass): PsiClass? {
        return if (InjectionUtils.isMyBatisMapperClass(repositoryClass)) {
            MyBatisSearchHelper.getInstance(project).findPrimaryEntityByMapper(repositoryClass)
        } else {
            getDomainType(repositoryClass::getSuperTypes)?.resolve()
        }
    }

    /**
     * Non-MyBatis repositories yield zero or one class; MyBatis mappers may yield several
     * entities.
     */
    fun getDomainClasses(repositoryClass: PsiClass): List<PsiClass> = if (InjectionUtils.isMyBatisMapperClass(repositoryClass)) {
        MyBatisSearchHelper.getInstance(project).findEntitiesByMapper(repositoryClass).map { it.psiClass }
    } else {
        listOfNotNull(getDomainType(repositoryClass::getSuperTypes)?.resolve())
    }

    fun getDomainType(superTypes: () -> Array<out PsiType>): PsiClassType? {
        return getDomainType(HashSet(), superTypes)
    }

    /**
     * visitedTypes is shared across the recursion, so each supertype is examined once; this stops
     * cyclic hierarchies from looping and avoids repeating work in diamond hierarchies. Because
     * filter is eager, all direct supertypes at one level are marked visited before any of them is
     * recursed into.
     */
    fun getDomainType(visitedTypes: MutableSet<PsiType> = HashSet(), superTypes: () -> Array<out PsiType>) :
                PsiClassType? {
        return superTypes()
            .filter { visitedTypes.add(it) }
            .forEach { superType ->
                if (superType !is PsiClassType) {
                    return@forEach
                }
                val interfaceName = superType.name
                if ("Object" == interfaceName) {
                    return@forEach
                }
                when {
                    // For Repository<T, ID> the domain type is T. A raw Repository with no
                    // arguments falls through to the next supertype and is not recursed into.
                    superType.isRepositoryType() -> {
                        if (superType.parameterCount > 0) {
                            return superType.parameters[0] as? PsiClassType
                        }
                    }

                    superType.isMyBatisBaseMapperType() -> {
                        // A base mapper counts only with exactly one type argument, such as
                        // BaseMapper<User>.
                        if (superType.parameterCount == 1) {
                            return superType.parameters[0] as? PsiClassType
                        }
                    }

                    else -> {
                        // Any other supertype is searched through its own supertypes. For example,
                        // JpaRepository<User, Long> leads through its parents to Repository<User,
                        // Long>, whose type arguments come from the substituted supertypes, and
                        // User is returned.
                        val domainType = getDomainType(visitedTypes, superType::getSuperTypes)
                        if (domainType != null) {
                            return domainType
                        }
                    }
                }
            }
            .run { null }
    }

    /**
     * Null when the domain class cannot be resolved; otherwise PojoBeanUtils decides the entity
     * type.
     */
    fun getDomainEntityType(repositoryClass: PsiClass): DomainEntityType? =
        getDomainClass(repositoryClass)?.let { PojoBeanUtils.getDomainType(it) }


    private fun PsiClassType.isRepositoryType(): Boolean {
        // The cheap simple-name check comes before resolve, which is costlier, and rejects other
        // types named differently.
        if (className != "Repository") return false
        val ownerClass = resolve() ?: return false
        return SPRING_DATA_REPOSITORY_FQN == ownerClass.qualifiedName
    }

    private fun PsiClassType.isMyBatisBaseMapperType(): Boolean {
        val ownerClass = resolve() ?: return false
        // Matches the resolved qualified name against the base mapper names listed in
        // SpringConstants.MyBatis.baseMappers.
        if (ownerClass.qualifiedName in SpringConstants.MyBatis.baseMappers) return true
        return false
    }

    private fun walkRepositoryClasses(scope: GlobalSearchScope, processor: Processor<PsiClass>) {
        EntityUtil.ra {
            try {
                // If the index is not ready, the processor may already have received some classes,
                // so callers can get a partial result as well as an empty one.
                getSpringDataRepositoriesQuery(scope).forEach(processor)
            } catch (e: IndexNotReadyException) {
                Logger.getInstance(RepositorySearch::class.java).warn("Index not ready exception during repositories search", e)
            }
        }
    }

    fun getSpringDataRepositoriesQuery(scope: GlobalSearchScope): Query<PsiClass> {
        // Without Spring Data on the classpath, there is no marker class and the query is empty.
        val repositoryClass = getSpringDataRepositoryPsiClass(project) ?: return EmptyQuery.getEmptyQuery()
        // The search is deep, so indirect inheritors are included, and anonymous classes are
        // excluded.
        val baseQuery = ClassInheritorsSearch.search(
            repositoryClass,
            scope,
            true,
            true,
            false
        )
        return QueryUtil.uniqueByFqn(baseQuery)
    }

}
