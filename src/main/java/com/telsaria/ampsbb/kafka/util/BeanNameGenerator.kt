/*
 * Builds bean names that clash with no bean in the scope and no extra banned name. The set of
 * taken names is queried once, on first use, and then reused.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class BeanNameGenerator(
        private val project: Project,
        private val scope: GlobalSearchScope,
        private val additionalBannedNames: Collection<String> = emptyList(),
) {
    private val beanNamesInScope by lazy {
        BeanSearch.getInstance(project)
            .queryAllBeans(scope)
            .map { it.beanName }
            .plus(additionalBannedNames)
            .toSet()
    }

    /**
     * Tries the bare name, then suffixes 1 to 100. With topic and topic1 taken it returns topic2,
     * and it throws once all 101 candidates are taken.
     */
    fun createUniqueBeanName(fromName: String): String {
        return (0..100).asSequence()
            .map { if (it == 0) "" else it.toString() }
            .map { fromName + it }
            .firstOrNull { it !in beanNamesInScope }
            ?: error("Too many iterations")
    }
}
