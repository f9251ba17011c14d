/*
 * Shows and edits the iso attribute of Spring's DateTimeFormat annotation on an endpoint
 * parameter, as one row of the inspector table. The choices are the names of the nested IsoFormat
 * enum, and the row is strict, with NONE as its default. Writing happens inside a write command:
 * any choice other than NONE becomes a fully qualified DateTimeFormat.ISO constant reference, and
 * NONE passes null to ControllerWriter. Reading resolves the declared attribute through
 * PsiValueProvider and shows its toString.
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
import com.intellij.ui.SimpleTextAttributes

class TemporalParamIsoItem(model: SpringInspectorModel, private val param : EndpointParam)
    :  StringPTableItem<SpringInspectorModel>(model), OptionsTableItem<String> {

    override fun getName(): String {
        return "ISO Pattern"
    }

    override fun isStrict(): Boolean {
        return true
    }
    override fun getDefaultValue(): String {
        return IsoFormat.NONE.name
    }

    override fun setValue_(value: String) {
        runWriteCommandAction(project) {
            param.psiParameter?.let {
                // For example, DATE is written as
                // org.springframework.format.annotation.DateTimeFormat.ISO.DATE.
                val formValue = if (value != IsoFormat.NONE.name)
                    "org.springframework.format.annotation.DateTimeFormat.ISO.${value}"
                else null
                ControllerWriter.getInstance(it)?.setTemporalFormatAttribute(param, "iso", formValue)
            }
        }
    }

    override fun doGetValue(): String? {
        return  slowOrNonBlocking(Computable {
            param.psiParameter?.getAnnotation("org.springframework.format.annotation.DateTimeFormat")?.let { annotation->
                annotation.findDeclaredAttributeValue("iso")?.let { attributeValue ->
                    PsiValueProvider.resolvedValue(attributeValue)?.let {
                        return@Computable it.toString()
                    }
                }
            }
            return@Computable null
        })
    }

    override fun getTooltipText(): String {
        return SpringBundle.message("spring.controller.request.param.temporal.iso.tooltip")
    }

    override fun getOptions(): LinkedHashSet<String> {
        // mapTo keeps the enum's declaration order, so NONE is listed first.
        return IsoFormat.values().mapTo(LinkedHashSet<String>()) { it.name}
    }

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        coloredComponent.append(value)
        // A value that matches no enum name is shown as plain text with no pattern hint.
        IsoFormat.values().firstOrNull { it.name == value }?.let {
            coloredComponent.append(" ")
            // NONE has no pattern, so it shows "default"; DATE renders as "DATE yyyy-MM-dd" with
            // the pattern grayed.
            val format = if (it.format != null) it.format else "default"
            coloredComponent.append("$format", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }

    }

    /**
     * Enum names are written straight into the ISO constant reference, so each must match a
     * constant of that name; format is used only for display.
     */
    enum class IsoFormat(val format: String? = null) {
        NONE(), DATE("yyyy-MM-dd"), TIME("HH:mm:ss.SSSXXX"), DATE_TIME("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    }


}
