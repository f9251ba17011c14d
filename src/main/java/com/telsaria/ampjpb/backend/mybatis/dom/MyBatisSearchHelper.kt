/*
 * Finds classes annotated with MyBatis @Mapper and derives, for each, the classes its method
 * signatures use, keeping only concrete classes from project sources. findMappers runs the
 * annotation search. findEntitiesByMapper runs collectDomainClasses on one mapper and caches the
 * result on that mapper until any PSI change. The other queries combine these two, so
 * findMappersForEntity and findEntitiesQuery repeat the mapper search on every call.
 */
package com.telsaria.ampjpb.backend.mybatis.dom

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.impl.search.ListQuery
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.Query
import com.telsaria.ampjpb.model.MyBatisEntityPsi

/**
 * Finds MyBatis mappers (interfaces annotated with `@Mapper`) and the domain classes they work on:
 * the project classes their methods return (the element of a collection or an Optional) or take.
 */
class MyBatisSearchHelper(private val project: Project) {

    /** The mappers in the scope; none when MyBatis is not on the class path. */
    fun findMappers(scope: GlobalSearchScope = GlobalSearchScope.allScope(project)): List<PsiClass> {
        // The annotation class is looked up in all scope, so it is found in libraries as well as
        // in sources. When it cannot be resolved, no search runs and the result is empty.
        val mapperAnnotation = JavaPsiFacade.getInstance(project)
            .findClass(MAPPER_ANNOTATION, GlobalSearchScope.allScope(project)) ?: return emptyList()
        // The scope limits where annotated classes are searched, not where the annotation class is
        // looked up.
        return AnnotatedElementsSearch.searchPsiClasses(mapperAnnotation, scope).findAll().toList()
    }

    /** The domain classes of the mapper, in the order its methods name them; cached until PSI changes. */
    fun findEntitiesByMapper(mapper: PsiClass): List<MyBatisEntityPsi> {
        // The lambda runs on a cache miss. It first registers the global PSI modification count as
        // a dependency, so any PSI change anywhere drops this mapper's list. It then computes the
        // domain classes.
        val provider = FindEntitiesByMapperCacheProvider(FindEntitiesByMapperAction(mapper) { cacheBuilder, element ->
            cacheBuilder.addCacheDependency(PsiModificationTracker.MODIFICATION_COUNT)
            collectDomainClasses(element as PsiClass).map { MyBatisEntityPsi(it) }
        })
        // A missing cached value becomes an empty list, so callers never see null.
        return CachedValuesManager.getCachedValue(mapper, CachedValueProviderWrapper(provider)) ?: emptyList()
    }

    /** The first domain class of the mapper. */
    fun findPrimaryEntityByMapper(mapper: PsiClass): PsiClass? = findEntitiesByMapper(mapper).firstOrNull()?.psiClass

    /** The domain classes of all mappers in the scope, each once. */
    fun findEntitiesQuery(scope: GlobalSearchScope): Query<MyBatisEntityPsi> = ListQuery {
        // The mapper search runs only when the query is evaluated. A class used by several mappers
        // appears once, taken from the first mapper that names it.
        findMappers(scope).flatMap { findEntitiesByMapper(it) }.distinctBy { it.psiClass.qualifiedName }
    }

    /**
     * Each call searches all mappers in the scope. Only the per-mapper entity lists come from the
     * cache.
     */
    fun findMappersForEntity(entityFqn: String, scope: GlobalSearchScope = GlobalSearchScope.allScope(project)): List<PsiClass> =
        findMappers(scope).filter { mapper -> findEntitiesByMapper(mapper).any { it.psiClass.qualifiedName == entityFqn } }

    /**
     * Searches all scope, so mappers in libraries count too.
     */
    fun hasMapper(domainFqn: String): Boolean = findMappersForEntity(domainFqn).isNotEmpty()

    private fun collectDomainClasses(mapper: PsiClass): List<PsiClass> {
        // The map is keyed by qualified name and keeps first-seen order, dropping repeats. So the
        // first method's return type decides what findPrimaryEntityByMapper returns.
        val result = LinkedHashMap<String, PsiClass>()
        for (method in mapper.methods) {
            // The return type comes before the parameters. A constructor has no return type, so
            // listOfNotNull drops it and only its parameters are checked.
            val types = listOfNotNull(method.returnType) + method.parameterList.parameters.map { it.type }
            for (type in types) {
                val domainClass = toDomainClass(type) ?: continue
                // Anonymous and local classes have no qualified name and are skipped.
                val fqn = domainClass.qualifiedName ?: continue
                result.putIfAbsent(fqn, domainClass)
            }
        }
        return result.values.toList()
    }

    /** The project class behind the type, looking into the first type argument of a generic type. */
    private fun toDomainClass(type: PsiType): PsiClass? {
        // Primitives, arrays and wildcards are not PsiClassType, so int or User[] gives null.
        val classType = type as? PsiClassType ?: return null
        // Only the first type argument is followed, recursively. Optional<List<User>> leads to
        // User. When the argument yields nothing, the outer type is tried instead. For Map<Long,
        // User>, Long fails the source check and Map is an interface, so the result is null.
        val candidate = classType.parameters.firstOrNull()?.let { toDomainClass(it) } ?: classType.resolve() ?: return null
        val file = candidate.containingFile?.virtualFile ?: return null
        // The class must not be an interface or an enum, and its file must lie in project source
        // content. JDK and library classes therefore give null, and a class without a file gives
        // null on the line above.
        return candidate.takeIf { !candidate.isInterface && !candidate.isEnum && ProjectFileIndex.getInstance(project).isInSourceContent(file) }
    }

    companion object {
        /**
         * findMappers uses this both to resolve the annotation class and as the search key.
         */
        const val MAPPER_ANNOTATION = "org.apache.ibatis.annotations.Mapper"

        @JvmStatic
        fun getInstance(project: Project): MyBatisSearchHelper = project.getService(MyBatisSearchHelper::class.java)
    }
}
