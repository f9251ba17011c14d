/*
 * Shared base for inspector items that each edit one option of an attribute's IndexedModel: a
 * subclass writes its own field in setValueModel, and this class applies the value and passes the
 * whole model to MongoDocumentWriter.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.AbstractIndexAttributeItem
import com.telsaria.ampsbb.model.mongo.IndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.openapi.project.Project

abstract class AbstractIndexedAttributeItem<V>(
    project: Project?,
    model: MongoAttributePsi
) : AbstractIndexAttributeItem<V, IndexedModel>(project, model) {

    override fun setValueAndCommitPsi(value: V?) {
        // With no IndexedModel on the attribute, the edit is dropped and nothing is written.
        val indexedModel = model.indexedModel ?: return

        setValueModel(indexedModel, value)
        // Save indexedModel to PsiClass
        val psiClass = model.psiClass
        // If getInstance returns null, the field is already changed on the model object, but
        // setIndexedModel is never called.
        MongoDocumentWriter.getInstance(psiClass)
            ?.setIndexedModel(model, indexedModel)
    }
}
