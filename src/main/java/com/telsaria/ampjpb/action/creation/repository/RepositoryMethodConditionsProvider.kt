/*
 * Removes repository query keywords that the project settings have switched off.
 * getNecessaryKeywords gathers keywords from the given Part.Type values. filterKeywords then runs
 * the verb, other and equality filters in that order on a copy of the list. Each filter reads a
 * set of enabled condition-type ordinals from JpaPluginProjectConfig state, using
 * RepositoryConfigurable.getSetFromState. It then deletes the keyword groups whose type ordinal is
 * absent. A null entry means no comparison keyword at all, and only the equality filter treats it.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.Part
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class RepositoryMethodConditionsProvider(val project: Project) {

    fun getNecessaryKeywords(vararg types: Part.Type?): List<String?> {
        val keywords = types.mapNotNull { it?.keywords }
            .flatten()
            .toMutableList<String?>()
        // A null type adds a null keyword, which survives only if NONE is enabled among the
        // equality condition types.
        if (types.contains(null)) {
            keywords.add(null)
        }
        return filterKeywords(keywords)
    }

    fun filterKeywords(keywords: Collection<String?>): List<String?> {
        // Works on a copy, so the caller's collection stays unchanged while the filters mutate it
        // in place.
        val keywordsList = keywords.toMutableList<String?>()
        filterNecessaryVerbConditionKeywords(keywordsList)
        filterNecessaryOtherConditionKeywords(keywordsList)
        filterNecessaryEqualityKeywords(keywordsList)
        return keywordsList

    }

    fun filterNecessaryEqualityKeywords(keywords: MutableList<String?>) {
        val equalityConditionType = RepositoryConfigurable.getSetFromState(JpaPluginProjectConfig.getInstance(project).state.repositoryEqualityConditionTypes)
            if (!equalityConditionType.contains(ProjectState.RepositoryConditionType.IS.ordinal)) {
                keywords.remove("Is")
            }
            if (!equalityConditionType.contains(ProjectState.RepositoryConditionType.EQUALS.ordinal)) {
                keywords.remove("Equals")
            }
            if (!equalityConditionType.contains(ProjectState.RepositoryConditionType.NONE.ordinal)) {
                keywords.remove(null)
            }
    }

    fun filterNecessaryVerbConditionKeywords(keywords: MutableList<String?>) {
        val verbConditionTypes = RepositoryConfigurable.getSetFromState(JpaPluginProjectConfig.getInstance(project).state.repositoryVerbConditionTypes)

            if (!verbConditionTypes.contains(ProjectState.RepositoryConditionType.IS_ING.ordinal)) {
                // Matches keywords that start with Is and contain ing later, such as
                // IsStartingWith.
                keywords.removeAll { it != null && """^Is.*ing.*""".toRegex().containsMatchIn(it) }
            }
            if (!verbConditionTypes.contains(ProjectState.RepositoryConditionType.ING_POSTFIX.ordinal)) {
                // The lookahead skips keywords starting with Is, so only the ing forms without
                // that prefix are removed, leaving the IS_ING group alone.
                keywords.removeAll { it != null && """^(?!Is).*ing.*""".toRegex().containsMatchIn(it) }
            }
            if (!verbConditionTypes.contains(ProjectState.RepositoryConditionType.SIMPLE.ordinal)) {
                // Simple verbs are the VERBS keywords with neither an Is prefix nor ing anywhere,
                // so the two regex groups are not touched here.
                val simpleVerbConditions = Part.Type.VERBS.flatMap { it.keywords }
                    .filter { !it.startsWith("Is") && !it.contains("ing") }
                keywords.removeAll(simpleVerbConditions)
            }
    }

    fun filterNecessaryOtherConditionKeywords(keywords: MutableList<String?>) {
        val otherConditionTypes = RepositoryConfigurable.getSetFromState(JpaPluginProjectConfig.getInstance(project).state.repositoryOtherConditionTypes)

            if (!otherConditionTypes.contains(ProjectState.RepositoryConditionType.IS.ordinal)) {
                // The length check keeps the bare Is, so its fate is left to
                // filterNecessaryEqualityKeywords; IsNull-like forms without ing are removed here.
                keywords.removeAll { it != null && it.startsWith("Is") && it.length > 2 && !it.contains("ing") }
            }
            if (!otherConditionTypes.contains(ProjectState.RepositoryConditionType.SIMPLE.ordinal)) {
                // The list is collected first and removed afterwards, so the list is not changed
                // while it is being filtered; null, verb keywords, Is-prefixed ones and Equals are
                // all excluded.
                val simpleOtherConditions = keywords.filter {
                    it != null
                            && !Part.Type.VERBS.flatMap { verb -> verb.keywords }.contains(it)
                            && !it.startsWith("Is")
                            && it != "Equals"
                }
                keywords.removeAll(simpleOtherConditions)
            }
    }

    companion object {
        fun getInstance(project: Project): RepositoryMethodConditionsProvider {
            return project.getService(RepositoryMethodConditionsProvider::class.java)
        }
    }
}
