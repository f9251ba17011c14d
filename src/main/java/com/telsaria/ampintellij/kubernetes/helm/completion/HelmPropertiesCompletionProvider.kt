/*
 * Offers Helm values keys as completions. It finds the chart for the edited file and takes the
 * chart properties under the YAML path around the caret. It drops keys the enclosing mapping
 * already has and offers the rest as dotted paths. When one is picked, the insert handler follows
 * the existing mappings along that path, creates only the missing nested keys, and moves the caret
 * to the end of the deepest key.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartProperty
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.fullPath
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.parentOfType
import com.intellij.psi.util.parentOfTypes
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.YAMLValue

class HelmPropertiesCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet,
    ) {
        doAddCompletions(parameters, context, result)
    }

    private fun doAddCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet,
    ) {
        // If the file belongs to no chart, nothing is added and stopHere is not reached, so other
        // providers still contribute.
        val originalChart = HelmChartPsi.containingFile(parameters.originalFile) ?: return

        val currentElement = parameters.position

        // The dotted path of the nearest enclosing key-value or sequence is the prefix that is
        // later stripped from the chart's keys.
        val parentPath = currentElement.parentOfTypes(YAMLKeyValue::class, YAMLSequence::class)
            .fullPath()

        val parentMapping = currentElement.parentOfType<YAMLMapping>()

        val propertiesFromChart = originalChart.getPropertiesByPath(parentPath)
        val nonIterProperties = propertiesFromChart
            .filterKeys { !it.substringAfter(parentPath).contains(".<iter>") }
        // Paths going through an iterated collection are offered as the array property itself
        val iterProperties = propertiesFromChart
            .keys
            .filter { it.substringAfter(parentPath).contains(".<iter>") }
            .map { it.substringAfter(parentPath).substringBefore(".<iter>") }
            .distinct()
            .associateWith { HelmChartProperty(HelmChartProperty.Type.ARRAY) }

        // Example: with parentPath "image", the key "image.repository" becomes "repository". The
        // key "image" becomes empty and is dropped. With an empty parentPath, "ports.<iter>.name"
        // becomes a single "ports" entry of type ARRAY.
        val allProperties = (nonIterProperties + iterProperties)
            .mapKeys { it.key.substringAfter(parentPath).trim('.') }
            .filterKeys { it.isNotBlank() }

        // Outside a mapping nothing counts as existing, so every chart key is offered.
        val existingProperties =
            if (parentMapping != null) HelmChartProperty.getAllProperties(parentMapping) else emptyMap()

        val properties = allProperties - existingProperties.keys

        val items = properties.map { (key, value) ->
            HelmChartProperty
                .createLookupElement(key, value)
                .withInsertHandler(HelmPropertyInsertHandler())
        }

        result.addAllElements(items)
        // Stops later providers from adding their own items to this completion.
        result.stopHere()
    }

    private class HelmPropertyInsertHandler : InsertHandler<LookupElement> {

        override fun handleInsert(context: InsertionContext, element: LookupElement) {
            val project = context.project
            val propPath = element.lookupString
            val pathParts = propPath.split('.')

            // Commits the document so that the PSI includes the inserted lookup text before it is
            // searched by offset.
            context.commitDocument()
            val currentElement = context.file.findElementAt(context.startOffset) ?: return
            val currentYamlElement = currentElement.parentOfType<YAMLPsiElement>() ?: return
            val currentParent =
                currentElement.parentOfTypes(YAMLSequenceItem::class, YAMLMapping::class) as YAMLPsiElement?
            val currentMapping = currentParent as? YAMLMapping

            // The first path segment already exists as a key here, so the typed text is removed
            // and the handler reuses the existing keys.
            if (currentMapping?.getKeyValueByKey(pathParts[0]) != null) {
                currentYamlElement.delete()

                val parts = pathParts.toMutableList()
                var kv = currentMapping.getKeyValueByKey(parts[0])
                var mapping = kv?.value as? YAMLMapping
                parts.removeAt(0)

                // The loop ends with kv as the deepest existing key and mapping as its value when
                // that value is a mapping. Example: for "a.b.c" with a and b existing, parts is
                // left holding ["c"].
                while (parts.isNotEmpty() && mapping?.getKeyValueByKey(parts[0]) != null) {
                    kv = mapping.getKeyValueByKey(parts[0])
                    mapping = kv?.value as? YAMLMapping
                    parts.removeAt(0)
                }

                // The whole path already exists, so only the caret moves.
                if (parts.isEmpty()) {
                    if (kv != null) {
                        context.editor.caretModel.moveToOffset(kv.endOffset)
                    }
                } else {
                    if (mapping != null) {
                        mapping.putKeyValue(createKeyValue(project, parts))

                        val keyValueByKey = mapping.getKeyValueByKey(parts[0])
                        if (keyValueByKey != null) {
                            val offset = keyValueByKey.endOffset
                            context.editor.caretModel.moveToOffset(offset)
                        }
                    } else if (kv != null) {
                        kv.setValue(StudioYamlPsiUtil.createYamlMapping(project) {
                            putKeyValue(createKeyValue(project, parts))
                        })
                        context.editor.caretModel.moveToOffset(kv.endOffset)
                    }
                }

            } else if (currentMapping != null) {
                // None of the path exists, so the typed text becomes the full nested key-value.
                val resultElement = currentYamlElement.replace(createKeyValue(project, pathParts))
                context.editor.caretModel.moveToOffset(resultElement.endOffset)
            } else {
                // The caret is not inside a mapping, so the nested key-value is wrapped in a new
                // mapping.
                val resultElement = currentYamlElement.replace(StudioYamlPsiUtil.createYamlMapping(project) {
                    putKeyValue(createKeyValue(project, pathParts))
                })
                context.editor.caretModel.moveToOffset(resultElement.endOffset)
            }
        }

        /**
         * Builds the path one level per segment. Example: ["a","b"] gives a key a whose mapping
         * holds b. The last key gets a single space as its value.
         */
        private fun createKeyValue(project: Project, pathParts: List<String>): YAMLKeyValue {
            return if (pathParts.size == 1) {
                YAMLElementGenerator.getInstance(project).createYamlKeyValue(pathParts[0], " ")
            } else {
                StudioYamlPsiUtil.createYamlKeyValue(project, pathParts[0], StudioYamlPsiUtil.createYamlMapping(project) {
                    putKeyValue(createKeyValue(project, pathParts.subList(1, pathParts.size)))
                } as YAMLValue)
            }
        }

    }

}
