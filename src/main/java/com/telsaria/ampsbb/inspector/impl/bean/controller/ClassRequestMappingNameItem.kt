/*
 * Shows and edits the name attribute of a class-level request mapping as a plain string item. The
 * value is read through the controller parser with defaults. An edit copies that mapping with the
 * new name, or builds one holding only the name, then writes it to the model's annotation holder
 * inside an undoable write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class ClassRequestMappingNameItem(project: Project, model: SpringAnnotationHolderInspectorModel) : StringPTableItem<SpringAnnotationHolderInspectorModel>(model) {
    /**
     * The parser comes from the project passed to the constructor.
     */
    private val controllerParser: ControllerParser by lazy { ControllerParser.getInstance(project) }

    override fun getName(): String {
        return "Name"
    }

    private fun getRequestMapping(): RequestMapping? = slowOrNonBlocking {
        model.annotationHolder?.let { controllerParser.getRequestMapping(it, withDefaults = true) }
    }

    override fun doGetValue(): String? {
        return getRequestMapping()?.name
    }

    override fun setValue_(value: String) {
        WriteCommandAction.runWriteCommandAction(project) {
            // The value is stored as given, with no trimming or empty check.
            val requestMapping = getRequestMapping()?.copy(name = value) ?: RequestMapping(name = value)
            // With no annotation holder the edit ends without writing.
            val annotationHolder = model.annotationHolder ?: return@runWriteCommandAction
            val annotationWriter = ControllerWriter.getInstance(annotationHolder)
            annotationWriter?.setRequestMapping(annotationHolder, requestMapping)
        }
    }
}
