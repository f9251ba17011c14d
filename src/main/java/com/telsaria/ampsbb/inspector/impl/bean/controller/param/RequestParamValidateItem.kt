/*
 * Shows and edits, as a boolean inspector row, whether an endpoint parameter carries the
 * validation annotation. Reading checks the parameter's PSI annotations inside slowOrNonBlocking,
 * while writing hands the new value to a ControllerWriter looked up once when the row is built.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.intellij.openapi.command.WriteCommandAction

class RequestParamValidateItem(
    model: SpringInspectorModel,
    private val param: EndpointParam
) : BooleanPTableItem<SpringInspectorModel>(model) {

    /**
     * Null when there is no PSI parameter, so setValue_ then does nothing.
     */
    private val controllerWriter: ControllerWriter? = param.psiParameter?.let { ControllerWriter.getInstance(it) }

    override fun getName(): String = JpaInspectorBundle.message("validate")

    override fun doGetValue(): Boolean {
        // The annotation check runs through slowOrNonBlocking because resolving the annotation
        // name needs the parameter's module.
        return slowOrNonBlocking {
            // The @Valid name is resolved per module of the parameter; a missing parameter reads
            // as false.
            param.psiParameter?.hasAnnotation(JavaEeClasses.Validation.Valid.getFqn(project, param.psiParameter!!.module())) ?: false
        }
    }


    override fun setValue_(value: Boolean?) {
        // The edit runs as a write command so the source change happens under the write lock and
        // can be undone; a null value reaches the writer unchanged.
        WriteCommandAction.runWriteCommandAction(project) {
            controllerWriter?.setParamValidateValue(param, value)
        }

    }

}
