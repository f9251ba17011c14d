/*
 * Edits a request parameter's defaultValue, wrapping the entered text in quotes and passing it to
 * ControllerWriter inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.intellij.openapi.command.WriteCommandAction

class RequestParamDefaultItem(
    model: SpringInspectorModel,
    private val param: EndpointParam.RequestParam
) : StringPTableItem<SpringInspectorModel>(model) {
    override fun getName(): String = "Default Value"

    override fun doGetValue(): String {
        return param.defaultValue
    }


    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {

            // Null or empty input becomes null; other text is wrapped in quotes as written, e.g.
            // abc becomes "abc".
            val newValue = value?.takeIf { it.isNotEmpty() }?.let { """"$it"""" }

            ControllerWriter.getInstance(param.psiParameter ?: return@runWriteCommandAction)
                ?.setParamDefaultValue(param, newValue)
        }
    }


    override val inputPrompt: String? get() = "DEFAULT_NONE"

}
