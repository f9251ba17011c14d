/*
 * Base for class-level request mapping items whose value is a list of media types, shown as one
 * comma-separated string. Subclasses pick which list of the mapping to read and how to put an
 * edited list back. This class does the splitting, the joining and the writing. A write reads the
 * current mapping with defaults, lets updateValue replace the list, then passes the result to the
 * writer for the model's annotation holder within an undoable write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.openapi.command.WriteCommandAction

abstract class ClassRequestMappingMimeTypeItem(model: SpringAnnotationHolderInspectorModel) : SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {
    private val controllerParser: ControllerParser by lazy { ControllerParser.getInstance(project) }

    /**
     * Subclasses read the mapping through this, with the parser's defaults filled in.
     */
    protected fun getRequestMapping(): RequestMapping? = slowOrNonBlocking {
        model.annotationHolder?.let { controllerParser.getRequestMapping(it, withDefaults = true) }
    }

    protected abstract fun getMimeTypeValue(): List<String>?

    override fun doGetValue(): String? {
        val mimeTypeValue = getMimeTypeValue()
        // A null list and an empty list both come back as null; ["a/b", "c/d"] gives "a/b,c/d".
        return mimeTypeValue?.joinToString(",")?.takeIf { it.isNotEmpty() }
    }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // Comma-separated input, empty entries are dropped
            val mimeTypeValue = value.split(",").filter { it.isNotEmpty() }
            // A missing mapping is replaced by an empty one, so the update still has something to
            // copy.
            var requestMapping = getRequestMapping() ?: RequestMapping()
            requestMapping = updateValue(requestMapping, mimeTypeValue)
            val annotationHolder = model.annotationHolder ?: return@runWriteCommandAction
            val annotationWriter = ControllerWriter.getInstance(annotationHolder)
            annotationWriter?.setRequestMapping(annotationHolder, requestMapping)
        }
    }

    /**
     * Returns the mapping with only the subclass's own list replaced by the given values.
     */
    protected abstract fun updateValue(requestMapping: RequestMapping, mimeTypeValue: List<String>): RequestMapping
}
