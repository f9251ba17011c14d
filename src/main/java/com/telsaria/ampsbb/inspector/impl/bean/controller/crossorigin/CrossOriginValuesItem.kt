/*
 * Edits a cross-origin annotation's allowed origins as one comma-separated string. Reads parse the
 * annotation and join the origins with commas. Writes split and trim the input, replace only the
 * origins on the parsed CrossOrigin or on a fresh one, and pass the result to ControllerWriter
 * inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.CrossOrigin
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class CrossOriginValuesItem(
        model: SpringAnnotationHolderInspectorModel
) : SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {

    private val controllerParser by lazy { ControllerParser.getInstance(project) }

    private val crossOrigin: CrossOrigin?
        get() = slowOrNonBlocking {
            model.annotationHolder?.let { controllerParser.getCrossOrigin(it) }
        }

    override fun getName() = SpringBundle.message("crossOrigin.origins")

    /**
     * A missing annotation or an empty origins list both show as null.
     */
    override fun doGetValue() = crossOrigin?.origins?.joinToString(",")?.takeIf { it.isNotEmpty() }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // an empty input clears the origins
            val origins = value.split(",").map { it.trim() }.let { if (it == listOf("")) emptyList() else it }
            val origin = crossOrigin?.copy(origins = origins) ?: CrossOrigin(origins = origins)
            // No holder, or no writer for it, means nothing is written.
            model.annotationHolder?.let { ControllerWriter.getInstance(it)?.setCrossOrigin(it, origin) }
        }
    }
}
