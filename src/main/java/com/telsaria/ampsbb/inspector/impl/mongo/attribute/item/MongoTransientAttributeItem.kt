/*
 * Edits the transient flag of a Mongo attribute as a boolean row, reading it straight from
 * model.isTransient. Writing overrides the base path, so a default value is not turned into null.
 * Instead it calls the document writer's setFieldTransient inside a write command. If an id or
 * version attribute would become transient, the user is first asked to confirm.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.CommonBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

class MongoTransientAttributeItem(
        project: Project?,
        model: MongoAttributePsi)
    : MongoAttributeItem<Boolean>(project, model), BooleanTableItem {

    override fun getName(): String
        = "Transient"

    override fun doGetValue(): Boolean {
        return model.isTransient
    }

    override fun getDefaultValue(): Boolean
        = false

    override fun setValue_(value: Boolean?) {
        // Only turning the flag on for an id or version attribute asks for confirmation; clearing
        // it or passing null goes straight to the write.
        if (value == true && (model.isId() || model.isVersion())) {
            val result = Messages.showOkCancelDialog(
                    EntityResourceBundle.message("AttributePropertiesPanel.transientWarning"),
                    MainResourceBundle.message("ConfirmDialog.title"),
                    CommonBundle.getContinueButtonText(), CommonBundle.getCancelButtonText(),
                    Messages.getInformationIcon())
            // Any answer other than OK, including closing the dialog, returns before the write, so
            // the model stays unchanged.
            if (result != Messages.OK) {
                return
            }
        }
        WriteCommandAction.runWriteCommandAction(project) {
            val writer = MongoDocumentWriter.getInstance(model.psiClass)
            // A null value is written as false, the default; when getInstance returns null for the
            // class, nothing is written.
            writer?.setFieldTransient(model, value ?: defaultValue)
        }
    }
}
