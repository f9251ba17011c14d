/*
 * Inspector rows that edit one field of an attribute's reference settings share one write path:
 * fetch the attribute's ReferenceModel, let the subclass change one field through setValueModel,
 * then pass the whole model to the document writer to update the source.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoAttributeItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.telsaria.ampsbb.model.mongo.ReferenceModel
import com.intellij.openapi.project.Project

abstract class AbstractReferenceAttributeItem<V>(
        project: Project?,
        model: MongoAttributePsi
) : MongoAttributeItem<V>(project, model) {

    override fun setValueAndCommitPsi(value: V?) {
        // With no reference model on the attribute, the edit is dropped: no model is created and
        // nothing is written.
        val referenceModel = model.referenceModel ?: return
        setValueModel(referenceModel, value)
        MongoDocumentWriter.getInstance(model.psiClass)?.setReferenceModel(model, referenceModel)
    }

    abstract fun setValueModel(model: ReferenceModel, value: V?)
}
