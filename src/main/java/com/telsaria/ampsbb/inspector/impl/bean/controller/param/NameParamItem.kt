/*
 * Shows an endpoint parameter's name as an editable string row, reading it from the parameter
 * model and writing changes to source inside an undoable write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil

class NameParamItem(
        model: SpringInspectorModel,
        protected val param: EndpointParam
) : StringPTableItem<SpringInspectorModel>(model) {
    override fun getName() = "Name"

    override fun doGetValue() = param.name

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // A null or empty entry is passed as null; otherwise the text is escaped and quoted as
            // a Java string literal, so a"b becomes "a\"b".
            val valueText = if (value.isNullOrEmpty()) null else "\"${StringUtil.escapeStringCharacters(value)}\""
            ControllerWriter.getInstance(param.psiParameter ?: return@runWriteCommandAction)
                    ?.setParamName(param, valueText)
        }
    }

    override val inputPrompt: String? get() = "DEFAULT_NONE"
}
