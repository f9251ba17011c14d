/*
 * Inspector row for the collection a reference points to. It reads ReferenceModel.collection and
 * writes it with empty input stored as null, and it offers the target document's collection name
 * as a prompt.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.telsaria.ampsbb.model.mongo.ReferenceModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class ReferenceCollectionAttributeItem(
        project: Project?,
        model: MongoAttributePsi
) : AbstractReferenceAttributeItem<String>(project, model) {

    override fun getName(): String
        = "Reference collection"

    override fun setValueModel(model: ReferenceModel, value: String?) {
        model.collection = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.referenceModel?.collection
    }

    /**
     * A prompt exists only when the attribute's type is an EntityPsi whose class resolves to a
     * MongoDocumentPsi; otherwise it is null.
     */
    override val inputPrompt: String?
        get() = (model.type as? EntityPsi)
                ?.psiClass?.let { MongoDocumentPsi.getInstance(it)?.documentCollectionName }
}
