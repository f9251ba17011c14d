/*
 * Reads the language from the class's document model and edits it through setValueModel, which the
 * base class calls inside a write command before passing the changed model to the writer.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item

import com.telsaria.ampsbb.model.mongo.DocumentModel
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class DocumentLanguageItem(
        project: Project,
        model: MongoDocumentPsi
) : MongoDocumentItem<String>(project, model) {
    override fun getName() = "Language"

    /**
     * An empty language string is stored as null, removing the setting.
     */
    override fun setValueModel(model: DocumentModel, value: String?) {
        model.language = value.nullize()
    }

    override fun doGetValue(): String? {
        // This is null when the class has no document model, which leaves the row empty.
        return model.documentModel?.language
    }
}
