/*
 * Base for rows that edit one property of an attribute's FieldModel. setValueAndCommitPsi lets the
 * subclass change the model through setValueModel, then hands the whole model to the document
 * writer.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoAttributeItem
import com.telsaria.ampsbb.model.mongo.FieldModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.openapi.project.Project

abstract class AbstractFieldAttributeItem<V>(
        project: Project?,
        model: MongoAttributePsi)
    : MongoAttributeItem<V>(project, model) {

    abstract fun setValueModel(model: FieldModel, value: V?)

    override fun setValueAndCommitPsi(value: V?) {
        // An attribute without a field model ignores the edit; the writer step is also skipped
        // when getInstance returns null.
        val fieldModel = model.fieldModel ?: return
        setValueModel(fieldModel, value)
        MongoDocumentWriter.getInstance(model.psiClass)?.setFieldModel(model, fieldModel)
    }
}
