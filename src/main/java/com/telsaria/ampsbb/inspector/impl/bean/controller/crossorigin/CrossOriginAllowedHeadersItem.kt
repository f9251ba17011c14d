/*
 * An inspector row that shows and edits the allowed headers of the cross-origin settings as
 * comma-separated text. Reads and writes go through a getter that parses the annotation holder
 * again on every access, so an edit starts from the settings as they are at that moment. A write
 * splits and trims the text, copies the settings with the new list or creates settings holding
 * only that list, and passes them to the writer inside a write command.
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

class CrossOriginAllowedHeadersItem(model: SpringAnnotationHolderInspectorModel) :
    SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {

    /**
     * Looked up on first use and then reused for the life of the row.
     */
    private val controllerParser by lazy { ControllerParser.getInstance(project) }

    private val crossOrigin: CrossOrigin?
        get() = slowOrNonBlocking { model.annotationHolder?.let { controllerParser.getCrossOrigin(it) } }

    override fun getName() = SpringBundle.message("crossOrigin.allowHeaders")

    override fun doGetValue(): String? {
        // For example, ["X-A", "X-B"] is shown as "X-A,X-B". An empty list joins to "" and is
        // shown as null.
        return crossOrigin?.allowedHeaders?.joinToString(",")?.takeIf { it.isNotEmpty() }
    }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // an empty input splits into a single empty entry, which means no headers
            val allowedHeaders = value.split(",").map { it.trim() }
                .takeIf { it != listOf("") } ?: emptyList()
            // This read happens before the holder is checked for null. If the holder is missing,
            // the parse result is discarded at the next step.
            val updatedCrossOrigin = crossOrigin?.copy(allowedHeaders = allowedHeaders)
                ?: CrossOrigin(allowedHeaders = allowedHeaders)
            // Without an annotation holder the write command ends without changes.
            val element = model.annotationHolder ?: return@runWriteCommandAction
            val controllerWriter = ControllerWriter.getInstance(element)
            controllerWriter?.setCrossOrigin(element, updatedCrossOrigin)
        }
    }
}
