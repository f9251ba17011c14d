/*
 * Shows one HTTP request method as a checkbox that is ticked when the cross-origin annotation's
 * methods list contains that method. Each item handles a single RequestMethod. Toggling it adds or
 * removes that method and rewrites the whole annotation through ControllerWriter inside a write
 * command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.CrossOrigin
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.command.WriteCommandAction

class CrossOriginMethodItem(
        model: SpringAnnotationHolderInspectorModel,
        val method: RequestMethod
) : BooleanPTableItem<SpringAnnotationHolderInspectorModel>(model) {

    private val controllerParser by lazy { ControllerParser.getInstance(project) }

    /**
     * Re-read on every access, like the sibling items, so a write starts from the current
     * annotation.
     */
    private val crossOrigin: CrossOrigin?
        get() = model.annotationHolder?.let { controllerParser.getCrossOrigin(it) }

    override fun getName() = method.name

    override fun doGetValue(): Boolean = slowOrNonBlocking {
        // An absent holder or annotation reads as unchecked.
        crossOrigin?.methods?.contains(method) ?: false
    }

    override fun setValue_(value: Boolean) {
        WriteCommandAction.runWriteCommandAction(project) {
            // Without a holder the command ends before the annotation is parsed, so nothing is
            // written.
            val annotationHolder = model.annotationHolder ?: return@runWriteCommandAction
            // When no annotation exists yet, the write starts from a default CrossOrigin.
            val origin = crossOrigin ?: CrossOrigin()
            // distinct drops a repeat when the method is already present: [GET, POST] + GET gives
            // [GET, POST, GET], then [GET, POST].
            val methods = if (value) {
                (origin.methods + method).distinct()
            } else {
                (origin.methods - method).distinct()
            }
            // Only methods changes; other attributes come from the annotation or defaults.
            ControllerWriter.getInstance(annotationHolder)?.setCrossOrigin(annotationHolder, origin.copy(methods = methods))
        }
    }
}
