/*
 * Shows and edits the fallbackPatterns attribute of Spring's DateTimeFormat annotation on an
 * endpoint parameter, as one row of the inspector table. Reading runs through slowOrNonBlocking:
 * it takes the array attribute from the parameter's PSI annotation and joins its values with ", ".
 * Writing turns the edited text back into an array initializer inside a write command and hands it
 * to ControllerWriter. Suggested options and their tooltips come from DateTimeFormats, and
 * isStrict returns false.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction
import com.intellij.openapi.util.Computable
import com.intellij.ui.SimpleColoredComponent
import com.intellij.openapi.util.text.StringUtil

class TemporalParamFallbackPatternsItem(model: SpringInspectorModel, private val param : EndpointParam)
    :  StringPTableItem<SpringInspectorModel>(model), OptionsTableItem<String> {

    override fun getName(): String {
        return "Fallback Patterns"
    }

    override fun doGetValue(): String? {
        // Yields null when there is no PSI parameter, no DateTimeFormat annotation or no
        // fallbackPatterns value.
        return  slowOrNonBlocking(Computable {
            param.psiParameter?.getAnnotation("org.springframework.format.annotation.DateTimeFormat")?.let { annotation->
                StudioAnnotationUtil.getArrayAttributeValue(annotation, "fallbackPatterns")?.let {values ->
                    return@Computable values.joinToString(", ")
                }
            }
            return@Computable null
        })
    }


    override fun setValue_(value: String) {
        runWriteCommandAction(project) {
            val format = "\"%s\""
            param.psiParameter?.let {
                // Comma-separated input becomes an array initializer of quoted patterns
                val values = if (value.isNotEmpty()) {
                    // Each piece is trimmed, escaped and quoted; for example "a, b" becomes {"a",
                    // "b"}, while empty input passes null instead of an initializer.
                    value.split(",").joinToString(", ", "{", "}") { String.format(format, StringUtil.escapeStringCharacters(it.trim()))}
                } else null
                // If getInstance returns null, nothing is written.
                ControllerWriter.getInstance(it)?.setTemporalFormatAttribute(param, "fallbackPatterns", values)
            }
        }

    }

    override fun isStrict(): Boolean = false
    override fun getTooltipText(): String {
        return SpringBundle.message("spring.controller.request.param.temporal.fallbackpattern.tooltip")
    }

    override fun getOptions(): LinkedHashSet<String> {
        return LinkedHashSet(DateTimeFormats.availableFormats())
    }

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        coloredComponent.append(value)
        // Each option's tooltip is looked up from its own pattern text.
        coloredComponent.toolTipText = DateTimeFormats.tooltipText(value)
    }

}
