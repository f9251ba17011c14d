/*
 * Supplies completion for a YAML kind scalar from the project's Kubernetes model, with one lookup
 * per editable resource id. Each lookup carries its ResourceId as the lookup object. Its insert
 * handler then writes that id's groupVersion as apiVersion into the mapping that holds the kind
 * key, so the two fields stay consistent.
 */
package com.telsaria.ampintellij.kubernetes.model.types

import com.telsaria.ampintellij.kubernetes.schema.ResourceId
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setKeyValue
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import com.telsaria.ampintellij.kubernetes.model.KubernetesModelProvider

class KubernetesKindType private constructor() : YamlScalarType("string", "string") {
    override fun getValueLookups(
        insertedScalar: YAMLScalar,
        completionContext: CompletionContext?
    ): List<LookupElement> {
        val project = insertedScalar.project
        val provider = KubernetesModelProvider.getModel(project)
        return provider.editableResourceIds
            .map {
                // The ResourceId itself is the lookup object and kind is the shown text. This is
                // what lets the handler cast item.object back to ResourceId; deprecated ids are
                // shown struck out.
                LookupElementBuilder.create(it, it.kind)
                    .withStrikeoutness(provider.deprecatedResourceIds.contains(it))
                    .withTypeText(it.groupVersion)
                    .withInsertHandler { context, item ->
                        val file = insertedScalar.containingFile.originalFile
                        val insertedResourceId = item.`object` as ResourceId

                        // Committing first makes the PSI match the text just inserted. Without it,
                        // findElementAt would read a tree that does not yet contain the chosen
                        // kind.
                        context.commitDocument()
                        // insertedScalar can belong to the completion copy, so its start offset is
                        // used to find the matching element in the original file.
                        val element = file.findElementAt(insertedScalar.startOffset)

                        // Write the matching apiVersion next to the chosen kind
                        if (element != null) {
                            // With strict set to false, the found element itself counts if it is
                            // already a YAMLScalar.
                            val scalar = PsiTreeUtil.getParentOfType(element, YAMLScalar::class.java, false)
                            // apiVersion is set only when the scalar is the value of a key-value
                            // inside a mapping. Otherwise the insertion leaves the document
                            // unchanged apart from the kind.
                            if (scalar != null) {
                                (scalar.parent as? YAMLKeyValue)
                                    ?.parentMapping
                                    ?.let { mapping ->
                                        mapping.setKeyValue(
                                            "apiVersion",
                                            insertedResourceId.groupVersion
                                        )
                                    }
                            }
                        }
                    }
            }
            .toMutableList()
    }

    companion object {
        val INSTANCE = KubernetesKindType()
    }
}
