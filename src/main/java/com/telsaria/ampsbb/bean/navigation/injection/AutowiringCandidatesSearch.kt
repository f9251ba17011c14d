/*
 * Collects what can be injected where a value of a class is expected, as one lazy sequence:
 * concrete inheritors come first, then bean methods. Inheritors come from the platform's deep
 * inheritor search, which also descends through abstract inheritors and skips classes in generated
 * sources. Bean methods come from the project's BeanSearch service, filtered by their bean class.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampintellij.util.isInGeneratedSources
import com.telsaria.ampsbb.bean.navigation.ui.nodes.isAbstract
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.InheritanceUtil

/**
 * Finds beans that can be injected where a value of a given class is expected.
 */
object AutowiringCandidatesSearch {

    /**
     * Searches non-abstract inheritors of [psiClass] and bean methods within [scope] whose bean class is assignable to [psiClass].
     */
    fun find(
        psiClass: PsiClass,
        scope: GlobalSearchScope = psiClass.resolveScope
    ): Sequence<AutowiringCandidate> =
        findNonAbstractInheritors(psiClass)
            .map(AutowiringCandidate::Class) +
        findBeanMethodCandidates(psiClass, scope)

    private fun findBeanMethodCandidates(
        psiClass: PsiClass,
        scope: GlobalSearchScope
    ): Sequence<AutowiringCandidate.Method> {
        val project = psiClass.project
        val beanSearch = BeanSearch.getInstance(project)

        // A bean qualifies when its bean class is psiClass itself or any subtype; beans without an
        // init method are dropped, and distinct keeps one candidate per method even when several
        // beans share it.
        return beanSearch.queryBeanMethods(scope)
            .filter { beanMethod ->
                InheritanceUtil.isInheritorOrSelf(beanMethod.beanClass, psiClass, true)
            }.mapNotNull { it.initMethod }
            .distinct()
            .map(AutowiringCandidate::Method)
    }

    private fun findNonAbstractInheritors(psiClass: PsiClass): Sequence<PsiClass> =
        ClassInheritorsSearch.search(psiClass, true).asSequence()
            .flatMap { inheritor: PsiClass ->
                when {
                    // An abstract inheritor is not a candidate itself, so its own inheritors are
                    // searched instead; any that repeat are removed by the distinct below.
                    inheritor.isAbstract() -> findNonAbstractInheritors(inheritor)
                    // Classes in generated sources yield nothing, even when concrete.
                    inheritor.isInGeneratedSources -> sequenceOf()
                    else -> sequenceOf(inheritor)
                }
            }
            .distinct()
}
