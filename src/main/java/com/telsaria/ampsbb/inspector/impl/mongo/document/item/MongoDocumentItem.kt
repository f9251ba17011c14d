/*
 * Base class for document inspector rows that edit through a DocumentModel.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampsbb.model.mongo.DocumentModel
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

abstract class MongoDocumentItem<V : Any>(
        project: Project,
        model: MongoDocumentPsi
) : InspectorModelItem<MongoDocumentPsi, V>(project, model) {

    /**
     * Subclasses only change the DocumentModel field here. Saving is left to setValue_.
     */
    abstract fun setValueModel(model: DocumentModel, value: V?)

    /**
     * Each edit runs inside a write command, which PSI changes require and which makes the edit
     * one undoable step. The DocumentModel is updated first, then handed to the writer so it is
     * written back to the class. If the model has no DocumentModel or there is no writer, nothing
     * is written.
     */
    override fun setValue_(value: V?) {
        WriteCommandAction.runWriteCommandAction(project) {
            val documentModel = model.documentModel ?: return@runWriteCommandAction
            setValueModel(documentModel, value)
            val writer = MongoDocumentWriter.getInstance(model.psiClass)
            writer?.setDocumentModel(model, documentModel)
        }
    }
}
