/*
 * Reads the collation from the class's document model and edits it through setValueModel, which
 * the base class calls inside a write command before passing the changed model to the writer.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item

import com.telsaria.ampsbb.model.mongo.DocumentModel
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class DocumentCollationItem(
        project: Project,
        model: MongoDocumentPsi
) : MongoDocumentItem<String>(project, model) {
    override fun getName() = "Collation"

    /**
     * A blank entry clears the collation instead of storing an empty string.
     */
    override fun setValueModel(model: DocumentModel, value: String?) {
        model.collation = value.nullize()
    }

    override fun doGetValue(): String? {
        // This is null when the class has no document model, so the row then shows empty.
        return model.documentModel?.collation
    }
}
