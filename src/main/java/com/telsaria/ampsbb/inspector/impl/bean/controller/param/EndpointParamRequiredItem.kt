/*
 * Shows an endpoint parameter's required flag as a boolean inspector row and writes edits back to
 * source through ControllerWriter inside an undoable write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.intellij.openapi.command.WriteCommandAction

class EndpointParamRequiredItem(
        model: SpringInspectorModel,
        private val param: EndpointParam
) : BooleanPTableItem<SpringInspectorModel>(model) {
    override fun getName() = "Required"

    override fun doGetValue() = param.required

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            // If the parameter has no PSI element, or no writer is returned for it, the edit is
            // dropped and nothing changes.
            ControllerWriter.getInstance(param.psiParameter ?: return@runWriteCommandAction)
                    ?.setParamRequired(param, value)
        }
    }
}
