/*
 * Offers an intention in Helm template files that replaces the YAML scalar under the caret with a
 * `{{ .Values.<prop> }}` reference and stores the removed value in the chart. isAvailable and
 * invoke both locate the scalar through findYamlScalar, so the intention applies only while the
 * caret is inside a scalar. invoke deletes the scalar text and commits the document. It then
 * starts a live template with one editable variable. When the template finishes, the typed
 * property name and the original value go to the chart's addValue.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.intention

import com.telsaria.ampintellij.docker.compose.psi.YamlPatterns
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.KubernetesPatterns
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class ExtractToValuesIntention : BaseIntentionAction(), Iconable {

    override fun getFamilyName(): String {
        return "Extract to Values"
    }

    override fun getText(): String {
        return familyName
    }

    override fun getIcon(flags: Int): Icon {
        return KubernetesIcons.Helm.values
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (file == null || editor == null) return false
        if (!file.isHelmTemplateFile()) return false
        return findYamlScalar(file, editor) != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null) return
        if (file == null) return
        val helmChart = HelmChartPsi.containingFile(file) ?: return

        val scalar = findYamlScalar(file, editor) ?: return

        val parentKv = PsiTreeUtil.getParentOfType(scalar, YAMLKeyValue::class.java, true)
        // True only for a `value` key whose second-level PSI ancestor matches the container env
        // item pattern, meaning the value half of an env var mapping.
        val isEnvValue = YamlPatterns.yamlKeyValue("value")
            .withSuperParent(2, KubernetesPatterns.podContainerEnvItem)
            .accepts(parentKv)
        // For a container env value, suggest a property derived from the variable name: FOO_BAR -> foo.bar
        val suggestedProp = if (isEnvValue) {
            // Reads the sibling `name` key, so DB_HOST_NAME suggests db.host.name; a missing name
            // or a non-scalar name falls back to an empty suggestion.
            parentKv?.parentMapping?.getKeyValueByKey("name")
                ?.value
                ?.let { (it as? YAMLScalar)?.textValue }
                ?.split('_')
                ?.joinToString(".") { it.lowercase() }
                ?: ""
        } else ""

        // Captured before the deletion below, because the callback still needs the original value
        // after the scalar's text is gone.
        val value = scalar.textValue
        val templateManager = TemplateManager.getInstance(project)
        val template = templateManager.createTemplate("", "").apply {
            addTextSegment("{{ .Values.")
            // `prop` is pre-filled with the suggestion, is the only stop the user edits, and its
            // final text becomes the values key.
            addVariable("prop", VariableNode("prop", TextExpression(suggestedProp)), true)
            addTextSegment(" }}")
            isToReformat = true
        }
        // The caret moves to the scalar's start so the template is inserted exactly where the
        // deleted value was.
        editor.caretModel.moveToOffset(scalar.startOffset)
        editor.document.deleteString(scalar.startOffset, scalar.endOffset)

        // Commits the PSI and unblocks the document after the raw deleteString, so the template
        // manager can edit it.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)

        templateManager.startTemplate(editor, template, object: TemplateEditingAdapter() {
            override fun beforeTemplateFinished(state: TemplateState, template: Template?) {
                // A missing or blank property name leaves the chart values untouched; only the
                // template reference stays in the file.
                val prop = state.getVariableValue("prop")?.text ?: return
                if (prop.isBlank()) return
                helmChart.addValue(prop, value)
            }
        })
    }

    /**
     * Returns the nearest YAMLScalar strictly enclosing the leaf at the caret, or null if there is
     * none.
     */
    private fun findYamlScalar(file: PsiFile, editor: Editor): YAMLScalar? {
        val offset = editor.caretModel.offset
        return file.findElementAt(offset)
            ?.let { PsiTreeUtil.getParentOfType(it, YAMLScalar::class.java, true) }
    }
}
