/*
 * Finds classes in a project by qualified or simple name and keeps only those PojoBeanUtils
 * accepts, so callers can wrap them as PojoBean. Lookups run inside a read action. Qualified-name
 * lookups return null instead of throwing while indexes are not ready. Simple-name lookups scan
 * Java and Kotlin files with matching names, read the classes of each file's navigation element,
 * and rank them; the single-result methods take the first entry of that ranked list.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.SearchHelper
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope

/**
 * Exactly one instance exists per project, obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class PojoBeanSearch(val project: Project) {
    private val javaPsiFacade = JavaPsiFacade.getInstance(project)
    private val searchHelper = SearchHelper.getInstance(project)
    private val psiManager = PsiManager.getInstance(project)

    /**
     * A null name or a missing class yields null without calling PojoBeanFactory.
     */
    fun findPojoByQualifiedName(qualifiedName: String?, searchScope: GlobalSearchScope? = null): PojoBean? {
        return qualifiedName?.let { findByQualifiedName(it, searchScope) }?.let { PojoBeanFactory.getBean(it) }
    }

    /**
     * With no scope, the lookup goes through SearchHelper.findClass; with a scope, JavaPsiFacade
     * searches only that scope.
     */
    fun findByQualifiedName(qualifiedName: String, searchScope: GlobalSearchScope? = null): PsiClass? {
        return runReadAction {
            try {
                if (searchScope == null) {
                    searchHelper.findClass(qualifiedName)
                } else {
                    javaPsiFacade.findClass(qualifiedName, searchScope)
                }
            } catch (e: IndexNotReadyException) {
                log.warn("Index not ready exception during domain entity search", e)
                null
            }
        }
    }

    fun findByClassName(className: String, searchScope: GlobalSearchScope): PsiClass? {
        // Because the list is ranked, a domain entity wins over a plain class with the same name.
        return findAllPojoBeansByNames(setOf(className), searchScope).firstOrNull()
    }

    fun findDomainEntityByClassName(className: String, searchScope: GlobalSearchScope): PsiClass? {
        // Unlike findByClassName, this returns null when every match is a non-entity.
        return findAllPojoBeansByNames(setOf(className), searchScope).firstOrNull { PojoBeanUtils.isDomainEntity(it) }
    }

    fun findDomainEntityByQualifiedName(qualifiedName: String, searchScope: GlobalSearchScope? = null): PsiClass? {
        val psiClass = findByQualifiedName(qualifiedName, searchScope)
        return if (PojoBeanUtils.isDomainEntity(psiClass))
            psiClass
        else
            null;
    }

    /**
     * Names are matched twice: against file names, then against the names of the classes declared
     * in those files.
     */
    fun findAllPojoBeansByNames(pojoClassNames: Set<String>, searchScope: GlobalSearchScope): List<PsiClass> {
        return runReadAction {
            // Boolean keys sort false before true, so a read-only entity ranks ahead of a writable
            // non-entity.
            searchHelper
                    .findFilesByName(pojoClassNames, setOf(SourceLanguage.JAVA.ext, SourceLanguage.KOTLIN.ext), searchScope)
                    .mapNotNull { psiManager.findFile(it) }
                    .flatMap { (it.navigationElement as? PsiClassOwner)?.classes?.toList() ?: emptyList() }
                    .filter { it.name in pojoClassNames && PojoBeanUtils.isPojo(it) }
                    // domain entities first, then classes whose sources are writable
                    .sortedWith(compareBy({ !PojoBeanUtils.isDomainEntity(it) }, { !it.isNavigationElementWritable() }))
        }
    }

    companion object {
        private val log = Logger.getInstance(PojoBeanSearch::class.java)

        @JvmStatic
        fun getInstance(project: Project): PojoBeanSearch {
            // The @Service annotation lets the platform create and cache the instance.
            return project.service()
        }
    }
}
