/*
 * Shows and edits the headers of a class-level request mapping as one comma-separated string.
 * Reads go through the controller parser with defaults filled in. A write copies that mapping with
 * the new header list, or builds a fresh one, and hands it to the writer for the model's
 * annotation holder inside an undoable write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.openapi.command.WriteCommandAction

class ClassRequestMappingHeadersItem(model: SpringAnnotationHolderInspectorModel) : SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {
    /**
     * Looked up once, on first use.
     */
    private val controllerParser: ControllerParser by lazy { ControllerParser.getInstance(project) }

    private fun getRequestMapping(): RequestMapping? = slowOrNonBlocking {
        model.annotationHolder?.let { controllerParser.getRequestMapping(it, withDefaults = true) }
    }

    private fun getHeaders(): List<String>? = getRequestMapping()?.headers

    override fun getName(): String {
        return "Headers"
    }

    override fun doGetValue(): String? {
        // A missing header list and an empty one both show as null, since joining an empty list
        // gives an empty string.
        return getHeaders()?.joinToString(",")?.takeIf { it.isNotEmpty() }
    }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // Comma-separated input, empty entries are dropped
            val headers = value.split(",").filter { it.isNotEmpty() }
            // With no existing mapping, a new one holds only the headers; entries are not trimmed,
            // so "a=1, b=2" keeps the leading space on " b=2".
            val requestMapping = getRequestMapping()?.copy(headers = headers) ?: RequestMapping(headers = headers)
            // Without an annotation holder nothing is written, although the mapping has already
            // been read.
            val annotationHolder = model.annotationHolder ?: return@runWriteCommandAction
            val annotationWriter = ControllerWriter.getInstance(annotationHolder)
            annotationWriter?.setRequestMapping(annotationHolder, requestMapping)
        }
    }
}
