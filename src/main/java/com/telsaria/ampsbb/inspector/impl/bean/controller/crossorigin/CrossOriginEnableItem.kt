/*
 * A boolean row that reports whether the annotation holder carries cross-origin settings and
 * switches them on or off. Checking the box writes default settings and unchecking writes null,
 * both inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.CrossOrigin
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class CrossOriginEnableItem(model: SpringAnnotationHolderInspectorModel) :
    BooleanPTableItem<SpringAnnotationHolderInspectorModel>(model) {

    /**
     * Looked up eagerly when the row is built, unlike the lazy lookup in the header rows.
     */
    private val controllerParser: ControllerParser = ControllerParser.getInstance(project)

    override fun getName() = SpringBundle.message("enabled")

    /**
     * True exactly when the parser returns settings. A missing holder counts as false.
     */
    override fun doGetValue(): Boolean {
        return (model as SpringAnnotationHolderInspectorModel).annotationHolder?.let { controllerParser.getCrossOrigin(it) } != null
    }

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            val element = (model as SpringAnnotationHolderInspectorModel).annotationHolder ?: return@runWriteCommandAction
            val controllerWriter = ControllerWriter.getInstance(element)
            if (value) {
                // Fresh default settings are passed rather than a copy of the current ones.
                controllerWriter?.setCrossOrigin(element, CrossOrigin())
            } else {
                controllerWriter?.setCrossOrigin(element, null)
            }
        }
    }
}
