/*
 * Shows and edits the params attribute of an annotation holder's request mapping as one
 * comma-joined string in an inspector table. Reads ask the ControllerParser for the first mapping,
 * inside slowOrNonBlocking. Writes run in a write command: they split the edited string, copy or
 * create a RequestMapping, and pass it to the ControllerWriter.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.openapi.command.WriteCommandAction

class ClassRequestMappingParamsItem(model: SpringAnnotationHolderInspectorModel)
    : SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {

    private val controllerParser : ControllerParser by lazy {
        ControllerParser.getInstance(project)
    }

    /**
     * This is recomputed on every access, with no caching, so a write reads the mapping as it is
     * at that moment. It is null when there is no annotation holder.
     */
    private val requestMapping: RequestMapping?
            get() {
                return slowOrNonBlocking {
                    model.annotationHolder?.let {
                        controllerParser.getRequestMapping(it, returnFirst = true)
                    }
                }
            }
    override fun getName(): String {
        return "Params"
    }

    /**
     * For example, params ["a=1","b"] give "a=1,b". An empty list joins to "", which becomes null.
     */
    override fun doGetValue(): String? =
            requestMapping?.params?.joinToString(",")?.ifEmpty { null }

    override fun setValue_(value: String){
        WriteCommandAction.runWriteCommandAction(project, {
            // Splitting "" yields [""], so empty input becomes an empty list rather than one blank
            // param. Parts are not trimmed, so "a, b" keeps the space in " b".
            val params = value.split(",").let { parts ->
                if (parts == listOf(""))
                    emptyList<String>()
                else
                    parts
            }
            // Copying keeps the mapping's other attributes. With no existing mapping, a new
            // RequestMapping is built that holds only the params.
            var requestMappingNew = requestMapping?.copy(params = params)
                     ?:RequestMapping(params = params)
            model.annotationHolder?.let {
                ControllerWriter.getInstance(it)?.setRequestMapping(it, requestMappingNew)
            }
        })
    }

}
