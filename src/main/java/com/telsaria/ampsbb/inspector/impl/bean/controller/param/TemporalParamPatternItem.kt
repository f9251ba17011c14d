/*
 * Edits the pattern attribute of a Spring DateTimeFormat annotation on an endpoint parameter as a
 * row of the inspector table. Reading fetches the declared attribute through slowOrNonBlocking and
 * turns it into text with PsiValueProvider. Writing builds a quoted literal and hands it to
 * ControllerWriter inside a write command. The option list and the per-option tooltips come from
 * DateTimeFormats, as they do for the fallback-patterns row.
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
import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.util.Computable
import com.intellij.ui.SimpleColoredComponent
import com.intellij.openapi.util.text.StringUtil

class TemporalParamPatternItem(model: SpringInspectorModel, private val param : EndpointParam)
    :  StringPTableItem<SpringInspectorModel>(model), OptionsTableItem<String> {

    override fun getName(): String {
        return "Pattern"
    }

    override fun getDefaultValue(): String {
        // Shown when the parameter has no pattern set.
        return "dow mon dd hh:mm:ss zzz yyyy"
    }

    override fun setValue_(value: String) {
        // The PSI change runs inside a write command, so it holds the write lock and is recorded
        // as one undoable command.
        runWriteCommandAction(project) {
            // A parameter with no PSI element gets no write.
            param.psiParameter?.let {
                // The value is escaped and wrapped in quotes, so an embedded quote or backslash
                // reads back as typed; empty input passes null.
                val formValue = if (value.isNotEmpty()) "\"${StringUtil.escapeStringCharacters(value)}\"" else null
                // Nothing happens if no ControllerWriter is found for the element.
                ControllerWriter.getInstance(it)?.setTemporalFormatAttribute(param, "pattern", formValue)
            }
        }
    }

    /**
     * Non-strict, so any pattern may be typed, not only those in the options list.
     */
    override fun isStrict(): Boolean = false
    override fun doGetValue(): String? {
        return  slowOrNonBlocking(Computable {
            // A missing PSI parameter, annotation, declared pattern or resolved value each leads
            // to null.
            param.psiParameter?.getAnnotation("org.springframework.format.annotation.DateTimeFormat")?.let { annotation->
                annotation.findDeclaredAttributeValue("pattern")?.let { attributeValue ->
                    PsiValueProvider.resolvedValue(attributeValue)?.let {
                        return@Computable it.toString()
                    }
                }
            }
            return@Computable null
        })
    }

    override fun getTooltipText(): String {
        return SpringBundle.message("spring.controller.request.param.temporal.pattern.tooltip")
    }

    /**
     * Builds a new set on each call, keeping the order DateTimeFormats returns.
     */
    override fun getOptions(): LinkedHashSet<String> {
        return LinkedHashSet(DateTimeFormats.availableFormats())
    }

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        // The tooltip is looked up from the option's own text, so each entry in the list gets its
        // own tooltip.
        coloredComponent.append(value)
        coloredComponent.toolTipText = DateTimeFormats.tooltipText(value)
    }
}
