/*
 * Builds live templates that fill in a Kubernetes env entry and, in Helm template files, turn its
 * value into a .Values reference. The outer template from startHelmEnvironmentTemplateAtCaret
 * writes the name and offers value and valueFrom lookups. Picking a Helm lookup runs the insert
 * handler from createTemplateLookupElement, which finishes that outer template and starts a nested
 * one after it. When the nested template finishes, its listener reads the PATH variable and passes
 * the matching key to the chart found for the file.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageEditorUtil

object HelmEnvCompletionUtil {

    /**
     * Starts a template that writes the variable name and then a key slot. The key slot stops for
     * editing and lists value and valueFrom, which carry Helm insert handlers only when the file
     * passes isHelmTemplateFile; otherwise they are plain text.
     */
    fun startHelmEnvironmentTemplateAtCaret(
        envName: String,
        defaultValue: String?,
        file: PsiFile,
        editor: Editor
    ) {
        // Example: DB_HOST becomes db.host, which the Helm lookups place after .Values. as the
        // default PATH.
        val suggestedPath = envName.lowercase().replace('_', '.')
        val lookupElements =
            if (file.isHelmTemplateFile())
                listOf(
                    createHelmValueElement("value", file, suggestedPath, defaultValue),
                    createHelmValueFromElement("valueFrom", file, suggestedPath)
                )
            else
                listOf("value", "valueFrom").map { LookupElementBuilder.create(it) }

        val templateManager = TemplateManager.getInstance(file.project)
        val template = templateManager.createTemplate("", "").apply {
            addTextSegment("name: ")
            // false keeps the caret from stopping on the name, so editing goes straight to the key
            // slot.
            addVariable("envName", TextExpression(envName), false)
            addTextSegment("\n\t\t")
            addVariable("envValueKey", ConstantNode("value").withLookupItems(lookupElements), true)
            addTextSegment(":")
            // Reformatting lets the editor replace the literal tab characters with indentation
            // that fits the surrounding YAML.
            isToReformat = true
            isToShortenLongNames = true
        }
        templateManager.startTemplate(editor, template)
    }

    /**
     * The lookup inserts " {{ .Values.<path> }}" with PATH editable. On finish it writes the key
     * into the chart with defaultValue, or with two double-quote characters when defaultValue is
     * null or blank.
     */
    fun createHelmValueElement(
        lookupString: String,
        file: PsiFile,
        suggestedPath: String,
        defaultValue: String? = null
    ): LookupElementBuilder {
        val listener = object : TemplateEditingAdapter() {
            override fun beforeTemplateFinished(state: TemplateState, template: Template) {
                val chart = HelmChartPsi.containingFile(file) ?: return
                val variableValue = state.getVariableValue("PATH") ?: return
                val text = variableValue.text ?: return
                // Keeps only the part after .Values., so .Values.db.host gives db.host. If the
                // user removed the prefix, the result is blank and no key is written.
                val variable = text.substringAfter(".Values.", "")
                if (variable.isNotBlank()) {
                    val value = if (!defaultValue.isNullOrBlank())
                        defaultValue
                    else
                        "\"\""
                    chart.addValue(variable, value)
                }
            }
        }

        return createTemplateLookupElement(lookupString, listener) {
            addTextSegment(" {{ ")
            addVariable("PATH", TextExpression(".Values.${suggestedPath}"), true)
            addTextSegment(" }}")
        }
    }

    /**
     * Follows the same flow as createHelmValueElement, but emits a toYaml block on the next line,
     * defaults PATH to .Values.<path>.valueFrom and writes an empty map {} as the chart value.
     */
    fun createHelmValueFromElement(
        lookupString: String,
        file: PsiFile,
        suggestedPath: String
    ): LookupElementBuilder {
        val listener = object : TemplateEditingAdapter() {
            override fun beforeTemplateFinished(state: TemplateState, template: Template) {
                val chart = HelmChartPsi.containingFile(file) ?: return
                val variableValue = state.getVariableValue("PATH") ?: return
                val text = variableValue.text ?: return
                val variable = text.substringAfter(".Values.", "")
                if (variable.isNotBlank()) {
                    chart.addValue(variable, "{}")
                }
            }
        }

        return createTemplateLookupElement(lookupString, listener) {
            addTextSegment("\n  {{- toYaml ")
            addVariable("PATH", TextExpression(".Values.${suggestedPath}.valueFrom"), true)
            addTextSegment(" | nindent 16 }}")
        }
    }

    /**
     * Wraps a lookup with the Helm icon. Its insert handler builds a fresh template from
     * initTemplate on each insertion and starts it with the given listener.
     */
    private fun createTemplateLookupElement(
        lookupString: String,
        listener: TemplateEditingListener? = null,
        initTemplate: Template.() -> Unit
    ): LookupElementBuilder {
        return LookupElementBuilder.create(lookupString)
            .withIcon(KubernetesIcons.Helm.helm)
            .withInsertHandler { context, item ->
                val editor = InjectedLanguageEditorUtil.getTopLevelEditor(context.editor)
                // The running template is looked up on the top-level editor, so completion inside
                // an injected fragment still finds the template that was started on the host
                // editor.
                val state = TemplateManagerImpl.getTemplateState(editor)
                val template = TemplateManager.getInstance(context.project).createTemplate("", "").apply(initTemplate)
                val templateManager = TemplateManager.getInstance(editor.project)
                // Finish an already running template and continue after its end
                if (state != null) {
                    // The end offset is read before finishTemplate ends the state. Moving the
                    // caret there places the nested template after the outer template's text, such
                    // as the colon that follows the key.
                    val endOffset = state.currentExpressionContext.templateEndOffset
                    templateManager.finishTemplate(editor)
                    editor.caretModel.moveToOffset(endOffset)
                }
                templateManager.startTemplate(editor, template, listener)
            }
    }
}
