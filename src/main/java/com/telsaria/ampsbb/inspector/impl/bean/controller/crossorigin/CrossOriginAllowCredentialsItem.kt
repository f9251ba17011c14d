/*
 * An inspector row that edits the allowCredentials attribute of the cross-origin settings found on
 * the model's annotation holder. The shown value is read once when the row is built. An edit
 * parses the settings again inside a write command and copies them with only allowCredentials
 * changed, or builds new settings when none exist, then hands the result to the writer. The row
 * offers three choices: empty, "true" and "false".
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.CrossOrigin
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class CrossOriginAllowCredentialsItem(model: SpringAnnotationHolderInspectorModel) :
    StringPTableItem<SpringAnnotationHolderInspectorModel>(model), OptionsTableItem<String> {

    /**
     * Read once, when the item is built, to show the value. Every later edit reads the
     * annotation again, so other attributes are preserved as they are at that moment.
     */
    private val crossOrigin: CrossOrigin? = slowOrNonBlocking {
        model.annotationHolder?.let { ControllerParser.getInstance(project).getCrossOrigin(it) }
    }

    override fun getName() = SpringBundle.message("crossOrigin.allowCredentials")

    /**
     * Empty text is shown both when no cross-origin settings exist and when the attribute itself
     * is empty.
     */
    override fun doGetValue() = crossOrigin?.allowCredentials ?: ""

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            val element = model.annotationHolder ?: return@runWriteCommandAction
            val currentCrossOrigin = ControllerParser.getInstance(project).getCrossOrigin(element)
            // A null value is stored as an empty string. With no current settings, new ones are
            // built holding only this attribute.
            val updatedCrossOrigin = currentCrossOrigin?.copy(allowCredentials = value
                ?: "") ?: CrossOrigin(allowCredentials = value ?: "")
            val controllerWriter = ControllerWriter.getInstance(element)
            // If no writer is found for the element, the edit is dropped without a write.
            controllerWriter?.setCrossOrigin(element, updatedCrossOrigin)
        }
    }

    override fun getOptions() = linkedSetOf("", "true", "false")
}
