/*
 * Composes string predicates that reject names found in lazily loaded sets of used names. anyName
 * accepts everything, each with-extension wraps the current predicate in a Decorator, and
 * toNameGenerator hands the finished chain to NumPostfixUniqueNameGenerator.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import java.util.function.Predicate

interface UniqueNamePredicate : Predicate<String> {

    class Decorator(
        private val origin: Predicate<String>,
        provideItems: () -> Set<String>
    ) : UniqueNamePredicate {

        /**
         * Loaded once, on the first test, and reused for every later name.
         */
        private val used: Set<String> by lazy(provideItems)

        override fun test(value: String): Boolean {
            // The wrapped predicate runs first, so in the validBeanMethod chain bean names are
            // checked before method names. A name rejected earlier in the chain does not load this
            // decorator's set.
            if (!origin.test(value)) return false
            return !used.contains(value)
        }
    }

    companion object {

        private val ALWAYS_TRUE: UniqueNamePredicate =
            object : UniqueNamePredicate {
                override fun test(it: String): Boolean = true
            }

        fun anyName(): UniqueNamePredicate {
            return ALWAYS_TRUE
        }

        fun UniqueNamePredicate.withUniqueBeanName(project: Project, scope: GlobalSearchScope): UniqueNamePredicate {
            return Decorator(this) {
                BeanSearch.getInstance(project).queryAllBeans(scope).map { it.beanName }.toSet()
            }
        }

        fun UniqueNamePredicate.withUniqueMethodName(psiClass: PsiClass): UniqueNamePredicate {
            return Decorator(this) {
                // allMethods includes inherited methods, so their names count as taken too.
                psiClass.allMethods.mapNotNull { it.name }.toSet()
            }
        }

        fun UniqueNamePredicate.toNameGenerator(
            postfixRange: IntRange = 1..100
        ): NameGenerator {
            return NumPostfixUniqueNameGenerator(this, postfixRange)
        }
    }
}
