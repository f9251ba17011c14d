/*
 * Provides the shared commit path for wildcard-index attribute items. A subclass changes one field
 * of the attribute's wildcard index model in place, and the whole model object is then handed to
 * the document writer.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.AbstractIndexAttributeItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.telsaria.ampsbb.model.mongo.WildCardIndexedModel
import com.intellij.openapi.project.Project

abstract class AbstractWildcardIndexedAttributeItem<V : Any>(
    project: Project?,
    model: MongoAttributePsi
) : AbstractIndexAttributeItem<V, WildCardIndexedModel>(project, model) {

    override fun setValueAndCommitPsi(value: V?) {
        // Without an existing wildcard index model the edit is dropped: nothing is created and
        // nothing is written.
        val wildcardIndexedModel = model.wildcardIndexedModel ?: return
        setValueModel(wildcardIndexedModel, value)

        val psi = model.getPsiClass()
        MongoDocumentWriter.getInstance(psi)?.setWildcardIndexedModel(model, wildcardIndexedModel)
    }
}
