/*
 * Finds the fully qualified names of concrete subclasses of a given class, searching both project
 * code and libraries. A project-level service offers three shortcuts for Hibernate naming
 * strategies and dialects. All three go through findInheritors, which runs the lookup inside
 * slowOrNonBlocking. The resulting set is cached under a key tied to the class name and dropped on
 * any PSI modification.
 */
package com.telsaria.ampsbb.jpa.hibernate

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

@Service(Service.Level.PROJECT)
class InheritorClassesSearch(internal val project: Project) {

    private val cacheManager: CachedValuesManager = CachedValuesManager.getManager(project)

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = project.service<InheritorClassesSearch>()
    }

    fun implicitCandidates() = findInheritors("org.hibernate.boot.model.naming.ImplicitNamingStrategy")
    fun physicalStrategyCandidates() = findInheritors("org.hibernate.boot.model.naming.PhysicalNamingStrategy")
    fun dialects() = findInheritors("org.hibernate.dialect.Dialect")

    fun findInheritors(fqn: String): LinkedHashSet<String> {
        return slowOrNonBlocking {
            // The key comes from CacheKeyStore for this fqn, so each base class name gets its own
            // cached set.
            val key = CacheKeyStore.getInstance(project).getKey<CachedValue<LinkedHashSet<String>>>(fqn)
            cacheManager.getCachedValue(
                project,
                key,
                {
                    // allScope covers libraries as well as sources, so base classes that come only
                    // from dependencies are still found.
                    val pc = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project))
                    // When the base class cannot be resolved, an empty set is cached under the
                    // same tracker. The search then runs again after the next PSI change.
                    if (pc == null)
                        CachedValueProvider.Result.create(LinkedHashSet(), PsiModificationTracker.MODIFICATION_COUNT)
                    else
                        CachedValueProvider.Result.create(
                            LinkedHashSet(ClassInheritorsSearch.search(pc).findAll()
                                .filter { !it.hasModifierProperty(PsiModifier.ABSTRACT) }
                                .mapNotNull { it.qualifiedName }),
                            PsiModificationTracker.MODIFICATION_COUNT
                        )
                },
                false)
        }
    }
}
