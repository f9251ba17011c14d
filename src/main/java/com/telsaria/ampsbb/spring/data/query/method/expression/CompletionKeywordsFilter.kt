/*
 * Narrows a collection of completion keyword strings for a project. The default implementation
 * passes them to the project's RepositoryMethodConditionsProvider and drops any null results,
 * while the companion invoke returns whichever implementation is registered as a project service.
 */
package com.telsaria.ampsbb.spring.data.query.method.expression

import com.telsaria.ampjpb.action.creation.repository.RepositoryMethodConditionsProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

interface CompletionKeywordsFilter {

    fun filter(keywords: Collection<String>): Collection<String>

    class Default(private val project: Project): CompletionKeywordsFilter {

        override fun filter(keywords: Collection<String>): Collection<String> {
            return RepositoryMethodConditionsProvider
                    .getInstance(project)
                    .filterKeywords(keywords)
                    .filterNotNull()
        }
    }

    companion object {

        operator fun invoke(project: Project): CompletionKeywordsFilter {
            return project.service()
        }
    }
}
