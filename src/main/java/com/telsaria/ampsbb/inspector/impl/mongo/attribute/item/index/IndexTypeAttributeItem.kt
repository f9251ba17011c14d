/*
 * An inspector row for picking an attribute's Mongo index type from a list. The current choice is
 * read from model.indexType. A new choice goes to the writer found for the attribute's class
 * through setIndexType.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoAttributeItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.telsaria.ampsbb.model.mongo.MongoIndexType
import com.intellij.openapi.project.Project

class IndexTypeAttributeItem(
    project: Project?, model: MongoAttributePsi
) : MongoAttributeItem<MongoIndexType>(project, model), OptionsTableItem<MongoIndexType> {
    override fun getName() = "Index type"
    override fun setValueAndCommitPsi(value: MongoIndexType?) {
        val psiClass = model.psiClass
        // If getInstance returns null, the selection is not written anywhere.
        val instance = MongoDocumentWriter.getInstance(psiClass)
        instance?.setIndexType(model, value)
    }

    override fun doGetValue(): MongoIndexType? = model.indexType

    /**
     * Null is added first, so the list offers an empty choice ahead of every enum constant. The
     * linked set keeps that order.
     */
    override fun getOptions() = linkedSetOf<MongoIndexType?>(
        null,
        *MongoIndexType.values()
    )
}
