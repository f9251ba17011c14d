/*
 * Base for inspector rows that edit one Mongo attribute: setValue_ runs the change inside a write
 * command, and a value equal to defaultValue is passed on as null. setValueAndCommitPsi does
 * nothing here, so subclasses override it to write the change.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

abstract class MongoAttributeItem<V>(
        project: Project?,
        model: MongoAttributePsi)
    : InspectorModelItem<MongoAttributePsi, V>(project, model) {

    override fun setValue_(value: V?) {
        WriteCommandAction.runWriteCommandAction(project) {
            setValueOrDefault(value)
        }
    }

    open fun setValueAndCommitPsi(value: V?) {
    }

    private fun setValueOrDefault(value: V?) {
        // Because of this check, choosing the default value stores no value at all.
        if (value == defaultValue) {
            setValueAndCommitPsi(null)
        } else {
            setValueAndCommitPsi(value)
        }
    }
}
