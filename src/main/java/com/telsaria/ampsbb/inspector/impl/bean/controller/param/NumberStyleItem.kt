/*
 * Shows and edits the style attribute of a Spring @NumberFormat annotation on an endpoint
 * parameter as an option cell in the inspector table. Reading resolves the declared style value
 * off the UI-blocking path through slowOrNonBlocking and PsiValueProvider. Writing maps the chosen
 * option to a fully qualified NumberFormat.Style reference and hands it to ControllerWriter inside
 * a write command. The nested StyleFormat enum is the single source of the option names and of the
 * descriptions the renderer shows as tooltips.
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
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class NumberStyleItem(
    model: SpringInspectorModel,
    private val param: EndpointParam
) : StringPTableItem<SpringInspectorModel>(model), OptionsTableItem<String> {
    override fun getName(): String = "Style"

    override fun doGetValue(): String? {
        return slowOrNonBlocking {
            with(param) {
                psiParameter?.getAnnotation("org.springframework.format.annotation.NumberFormat")
                    ?.findDeclaredAttributeValue("style")
                    ?.let { PsiValueProvider.resolvedValue(it)?.toString() }
            }
        }
    }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // The DEFAULT option is sent as null instead of a Style reference; any other name is
            // appended to the Style path, e.g. PERCENT becomes
            // org.springframework.format.annotation.NumberFormat.Style.PERCENT.
            val styleValue: String? = value.takeUnless { it == "DEFAULT" }?.let {
                "org.springframework.format.annotation.NumberFormat.Style.$it"
            }

            with(param) {
                // With no PSI element the write action returns early, and a null writer also
                // leaves the source untouched.
                ControllerWriter.getInstance(psiParameter ?: return@runWriteCommandAction)
                    ?.setNumberFormatAttribute(this, "style", styleValue)
            }
        }
    }


    /**
     * Matches the DEFAULT enum name, which setValue_ turns into null.
     */
    override fun getDefaultValue(): String = "DEFAULT"

    override fun getTooltipText(): String = SpringBundle.message("spring.controller.request.param.number.style.tooltip")

    override fun isStrict(): Boolean = true

    /**
     * Constant names must equal the NumberFormat.Style constants, because setValue_ builds the
     * reference from the name.
     */
    enum class StyleFormat(val description: String? = null) {
        DEFAULT("The default format for the annotated type: typically 'number' but possibly 'currency' for a money type"),
        NUMBER("The general-purpose number format for the current locale."),
        PERCENT("The percent format for the current locale"),
        CURRENCY("The currency format for the current locale")
    }

    override fun getOptions(): LinkedHashSet<String> {
        return LinkedHashSet(StyleFormat.values().map { it.name })
    }

    /**
     * The text is always appended, but the tooltip and the grey " default" suffix appear only for
     * values that match an enum name, so an unrecognised resolved value renders as plain text.
     */
    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        coloredComponent.append(value)
        val style = StyleFormat.values().firstOrNull { it.name == value }
        if (style != null) {
            coloredComponent.toolTipText = style.description
            if (style == StyleFormat.DEFAULT) {
                coloredComponent.append(" default", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }

}
