/*
 * Lets the user pick which annotation from
 * SpringClasses.ControllerAnnotations.requestParamAnnotations binds an endpoint parameter. The
 * displayed value is the short name derived from the current annotation's qualified name. The
 * options and the default stay fully qualified and are drawn by DocumentedListClassRenderer in the
 * list and by ClassCellRenderer in the table. Writes go through a ControllerWriter resolved once,
 * when the item is constructed.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.items.ClassCellRenderer
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.DocumentedListClassRenderer
import com.intellij.openapi.command.WriteCommandAction
import javax.swing.ListCellRenderer
import javax.swing.table.TableCellRenderer

class RequestParamTypeItem(
    model: SpringInspectorModel,
    private val param: EndpointParam
) : StringPTableItem<SpringInspectorModel>(model), OptionsTableItem<String> {

    /**
     * This field is null when the parameter has no PSI element, and in that case setValue_ writes
     * nothing.
     */
    val controllerWriter: ControllerWriter? = param.psiParameter?.let { ControllerWriter.getInstance(it) }

    override fun getName(): String = SpringBundle.message("sprint.request.param.type")

    override fun doGetValue(): String? {
        return slowOrNonBlocking {
            // The annotation's qualified name, which may be null, goes through NamingUtil inside
            // slowOrNonBlocking.
            NamingUtil.getShortClassName(param.annotation?.qualifiedName)
        }
    }


    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // The chosen value, possibly null, is passed on unchanged.
            controllerWriter?.setParamAnnotation(param, value)
        }
    }

    /**
     * Fully qualified, in the same form as the entries returned by getOptions.
     */
    override fun getDefaultValue(): String? = "org.springframework.web.bind.annotation.RequestParam"

    override fun getRenderer(): ListCellRenderer<*> {
        // Throws if the model has no project.
        return DocumentedListClassRenderer(model.project!!, true) as ListCellRenderer<*>
    }

    override fun getCellRenderer(): TableCellRenderer? {
        return ClassCellRenderer(false)
    }

    override fun getOptions(): LinkedHashSet<String> {
        return LinkedHashSet(SpringClasses.ControllerAnnotations.requestParamAnnotations)
    }
}
