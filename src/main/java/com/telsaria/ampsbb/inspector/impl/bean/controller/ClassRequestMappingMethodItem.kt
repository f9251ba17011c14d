/*
 * Represents one HTTP request method as a boolean table item for a class-level request mapping. A
 * read checks whether the parsed mapping's method list contains this item's method. A write adds
 * the method to the list read with defaults, or removes it, then writes the whole mapping back
 * through the controller writer inside an undoable write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.command.WriteCommandAction

class ClassRequestMappingMethodItem(
        model: SpringAnnotationHolderInspectorModel,
        val method: RequestMethod
) : BooleanPTableItem<SpringAnnotationHolderInspectorModel>(model) {
    private val controllerParser: ControllerParser by lazy {
        ControllerParser.getInstance(project)
    }

    override fun getName(): String {
        return method.name
    }

    override fun doGetValue(): Boolean {
        // Reads without defaults, so only methods actually present count; a missing holder,
        // mapping or method list yields false.
        return slowOrNonBlocking {
            (model as SpringAnnotationHolderInspectorModel).annotationHolder?.let { controllerParser.getRequestMapping(it)?.method?.contains(method)
                    ?: false } ?: false
        }
    }

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            val annotationHolder = (model as SpringAnnotationHolderInspectorModel).annotationHolder ?: return@runWriteCommandAction
            // Here defaults are included, and a missing mapping starts from an empty one so the
            // write still happens.
            val requestMapping = controllerParser.getRequestMapping(annotationHolder, withDefaults = true) ?: RequestMapping()
            // distinct keeps repeats out: [GET, POST] with POST turned on stays [GET, POST], and
            // with POST turned off it becomes [GET].
            val methodList = if (value) {
                (requestMapping.method + method).distinct()
            } else {
                (requestMapping.method - method).distinct()
            }

            // If no writer is found for the holder, the change is skipped.
            ControllerWriter.getInstance(annotationHolder)?.setRequestMapping(annotationHolder, requestMapping.copy(method = methodList))
        }
    }
}
