/*
 * Edits the pattern attribute of a parameter's Spring NumberFormat annotation as a string row
 * whose drop-down offers the NumberFormats patterns. The current value is read from the annotation
 * in the PSI. Writes go through ControllerWriter in an undoable write command, and each option is
 * drawn with its own tooltip.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Computable
import com.intellij.ui.SimpleColoredComponent
import com.intellij.openapi.util.text.StringUtil

class NumberParamPatternItem(
        model: SpringInspectorModel,
        private val param: EndpointParam
) : StringPTableItem<SpringInspectorModel>(model), OptionsTableItem<String> {
    override fun getName() = "Pattern"

    override fun doGetValue(): String? {
        return slowOrNonBlocking(Computable<String?> {
            // Yields null when the parameter has no PSI element, no NumberFormat annotation or no
            // explicitly written pattern attribute; a value that is present is resolved through
            // PsiValueProvider before being turned into text.
            param.psiParameter?.getAnnotation("org.springframework.format.annotation.NumberFormat")
                    ?.findDeclaredAttributeValue("pattern")
                    ?.let { PsiValueProvider.resolvedValue(it) }
                    ?.toString()
        })
    }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // An empty entry passes null; otherwise the escaped text is quoted as a string
            // literal, so #,##0.## is written as "#,##0.##".
            val patternText = if (value.isEmpty()) null else "\"${StringUtil.escapeStringCharacters(value)}\""
            ControllerWriter.getInstance(param.psiParameter ?: return@runWriteCommandAction)
                    ?.setNumberFormatAttribute(param, "pattern", patternText)
        }
    }

    override fun getTooltipText(): String = SpringBundle.message("spring.controller.request.param.number.pattern.tooltip")

    /**
     * LinkedHashSet keeps the list order, so the options appear in the order NumberFormats
     * declares them.
     */
    override fun getOptions(): LinkedHashSet<String> = LinkedHashSet(NumberFormats.availableFormats())

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        coloredComponent.append(value)
        // A typed pattern outside the four constants gets a null tooltip.
        coloredComponent.toolTipText = NumberFormats.tooltipText(value)
    }

    override fun isStrict(): Boolean = false
}
