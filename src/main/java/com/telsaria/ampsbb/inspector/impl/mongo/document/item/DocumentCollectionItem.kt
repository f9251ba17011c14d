/*
 * Inspector row for a document's collection name, which it reads from the model and writes back
 * through the DocumentModel.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item

import com.telsaria.ampsbb.model.mongo.DocumentModel
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class DocumentCollectionItem(
        project: Project,
        model: MongoDocumentPsi
) : MongoDocumentItem<String>(project, model) {
    override fun getName() = "Collection"

    override fun doGetValue(): String? {
        return model.documentCollectionNamePhysical
    }

    override val inputPrompt: String? get() {
        // The prompt shows documentCollectionName, while the displayed value comes from
        // documentCollectionNamePhysical.
        return model.documentCollectionName
    }

    override fun setValueModel(model: DocumentModel, value: String?) {
        // nullize turns an empty string into null, so clearing the field stores no collection
        // rather than "".
        model.collection = value.nullize()
    }
}
