package com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.CrossOrigin
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

/**
 * An inspector row that shows and edits the exposed headers of the cross-origin settings as
 * comma-separated text. Each read and write parses the annotation holder anew through a getter. An
 * edit splits the text on commas and trims each part. It then copies the settings with the new
 * list, or creates settings holding only that list. The writer receives the result within a write
 * command.
 */
class CrossOriginExposedHeadersItem(model: SpringAnnotationHolderInspectorModel) :
    SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {

    private val controllerParser by lazy { ControllerParser.getInstance(project) }

    private val crossOrigin: CrossOrigin?
        get() = slowOrNonBlocking { model.annotationHolder?.let { controllerParser.getCrossOrigin(it) } }

    override fun getName() = SpringBundle.message("crossOrigin.exposedHeaders")

    override fun doGetValue(): String? {
        // An empty list joins to "" and is shown as null rather than empty text.
        return crossOrigin?.exposedHeaders?.joinToString(",")?.takeIf { it.isNotEmpty() }
    }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // an empty input splits into a single empty entry, which means no headers
            val exposedHeaders = value.split(",").map { it.trim() }
                .takeIf { it != listOf("") } ?: emptyList()
            val updatedCrossOrigin = crossOrigin?.copy(exposedHeaders = exposedHeaders)
                ?: CrossOrigin(exposedHeaders = exposedHeaders)
            // Checked after the settings have already been parsed. Without a holder, nothing is
            // written.
            val element = model.annotationHolder ?: return@runWriteCommandAction
            val controllerWriter = ControllerWriter.getInstance(element)
            controllerWriter?.setCrossOrigin(element, updatedCrossOrigin)
        }
    }
}
