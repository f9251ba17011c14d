/*
 * Shows and edits an endpoint parameter's name, offering the field names returned by
 * SpringUtil.getHttpHeaders as options. The option list, the renderer and the writer all match on
 * field name. A chosen field is written as a HttpHeaders constant reference, while any other text
 * is written as an escaped string literal through ControllerWriter.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.onlyDocContent
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiField
import com.intellij.ui.SimpleColoredComponent
import com.intellij.openapi.util.text.StringUtil

class RequestHeaderInspectorItem(
    model: SpringInspectorModel,
    private val param: EndpointParam
) : StringPTableItem<SpringInspectorModel>(model), OptionsTableItem<String> {

    /**
     * Lazy, so the project lookup runs on first use by setValue_, getOptions or the renderer, and
     * the same list is reused afterwards.
     */
    private val headerValues: List<PsiField> by lazy { SpringUtil.getHttpHeaders(project) }

    override fun getName(): String = "Name"

    override fun doGetValue(): String {
        return param.name
    }


    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            val existingConstant = headerValues.find { it.name == value }
            // Example: a value that equals a field name, say CONTENT_TYPE, becomes
            // org.springframework.http.HttpHeaders.CONTENT_TYPE; the value X-Trace becomes the
            // quoted literal "X-Trace", with quotes and backslashes escaped.
            val resultValue = existingConstant?.let { "org.springframework.http.HttpHeaders.${it.name}" } ?: "\"${StringUtil.escapeStringCharacters(value)}\""
            ControllerWriter.getInstance(param.psiParameter ?: return@runWriteCommandAction)?.setParamName(param, resultValue)
        }

    }


    override val inputPrompt: String? get() = "DEFAULT_NONE"

    override fun isStrict(): Boolean = false

    override fun getOptions(): LinkedHashSet<String> {
        return LinkedHashSet(headerValues.map { it.name })
    }

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        // For a known field, the cell shows the field's String constant value instead of its name,
        // falling back to the name if the constant is not a String.
        val constantValue = headerValues.find { it.name == value }

        if (constantValue != null) {
            // The generated documentation is reduced to its doc content, and the phrase " field
            // name." is replaced by a period.
            val tooltip = DocumentationGenerator.getInstance(project).generateDoc(constantValue)?.let { it.onlyDocContent() }?.replace(" field name.", ".")
            coloredComponent.toolTipText = tooltip
            coloredComponent.append(constantValue.computeConstantValue() as? String ?: value)
        } else {
            coloredComponent.append(value)
        }

    }

}
