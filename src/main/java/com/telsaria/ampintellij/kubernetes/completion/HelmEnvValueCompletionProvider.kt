/*
 * Offers Helm-backed completions for the value or valueFrom of a container env entry in YAML. It
 * finds the enclosing mapping's name key, derives a dotted values path from it and looks up a
 * default for that name among the document's environment variables. It then adds lookups built by
 * HelmEnvCompletionUtil, each with a renderer that previews the Helm expression. Nothing is
 * offered when the caret is outside a YAML document or the mapping has no name.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.telsaria.ampintellij.kubernetes.KubernetesEnvironmentProvider
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequenceItem

class HelmEnvValueCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // The nearest key-value or sequence item decides the mode. A key-value gives its key text,
        // while a sequence item, which is a new entry with no key yet, leaves keyText null.
        val element = parameters.position.parentOfTypes(YAMLKeyValue::class, YAMLSequenceItem::class)
        val keyText = (element as? YAMLKeyValue)?.keyText
        val yamlDocument = PsiTreeUtil.getParentOfType(parameters.position.originalElement, YAMLDocument::class.java, true)
            ?: return
        val envItemMapping = PsiTreeUtil.getParentOfType(parameters.position.originalElement, YAMLMapping::class.java, true)
        // Without a name key there is no path to suggest, so completion stops here.
        val envName = envItemMapping?.let { it.getKeyTextValue("name") } ?: return
        // This may be null when the document defines no such variable; createHelmValueElement then
        // falls back to two double-quote characters as the chart value.
        val defaultValue = KubernetesEnvironmentProvider.getEnvironmentVariables(yamlDocument)[envName]
        val suggestedPath = envName.lowercase().replace('_', '.')

        // With no key yet, the lookup inserts the key as well (value:). Under an existing value
        // key the lookup string is empty and only the template is added. Any other key gets
        // neither lookup.
        if (keyText == null || keyText == "value") {
            result.addElement(
                HelmEnvCompletionUtil.createHelmValueElement(
                    if (keyText == null) "value:" else "",
                    parameters.originalFile,
                    suggestedPath,
                    defaultValue
                ).withRenderer(
                    object : LookupElementRenderer<LookupElement>() {
                        // The renderer shows the Helm expression that will be inserted, for
                        // DB_HOST {{ .Values.db.host }}, instead of the lookup string, which may
                        // be empty.
                        override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation?) {
                            val suggestedValueTemplate = "{{ .Values.$suggestedPath }}"
                            presentation?.setItemText(if (keyText != null) suggestedValueTemplate else "value: $suggestedValueTemplate")
                            presentation?.setIcon(KubernetesIcons.Helm.helm)
                        }
                    }
                )
            )
        }

        // This makes the same choice as above for valueFrom, whose chart entry is written as an
        // empty map.
        if (keyText == null || keyText == "valueFrom") {
            result.addElement(
                HelmEnvCompletionUtil.createHelmValueFromElement(
                    if (keyText == null) "valueFrom:" else "",
                    parameters.originalFile,
                    suggestedPath
                ).withRenderer(
                    object : LookupElementRenderer<LookupElement>() {
                        override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation?) {
                            val suggestedValueTemplate = "{{- toYaml .Values.$suggestedPath.valueFrom | nindent 16 }}"
                            presentation?.setItemText(if (keyText != null) suggestedValueTemplate else "valueFrom: $suggestedValueTemplate")
                            presentation?.setIcon(KubernetesIcons.Helm.helm)
                        }
                    }
                )
            )
        }
    }
}
