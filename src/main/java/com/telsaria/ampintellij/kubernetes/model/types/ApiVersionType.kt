/*
 * Supplies completion values for a YAML apiVersion scalar. It reads the project's Kubernetes model
 * and offers each distinct groupVersion of its editable resource ids as a plain string lookup.
 */
package com.telsaria.ampintellij.kubernetes.model.types

import com.telsaria.ampintellij.kubernetes.model.KubernetesModelProvider
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLScalar

class ApiVersionType private constructor() : YamlScalarType("string", "string") {
    override fun getValueLookups(
        insertedScalar: YAMLScalar,
        completionContext: CompletionContext?
    ): List<LookupElement> {
        val project = insertedScalar.project
        // Several kinds can share one groupVersion, so distinct() keeps a single lookup per value.
        // For example, two ids in the same groupVersion yield one entry.
        return KubernetesModelProvider.getModel(project).editableResourceIds
            .map { it.groupVersion }
            .distinct()
            .map { LookupElementBuilder.create(it) }
            .toMutableList()
    }

    companion object {
        val INSTANCE = ApiVersionType()
    }
}
