/*
 * Inspector row that picks the reference type from a fixed set of options. Unlike the other
 * reference rows, it does not go through AbstractReferenceAttributeItem: it does not require an
 * existing reference model and passes the chosen type straight to the writer's setReferenceType.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoAttributeItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.telsaria.ampsbb.model.mongo.MongoReferenceType
import com.intellij.openapi.project.Project

class ReferenceTypeAttributeItem(
        project: Project?,
        model: MongoAttributePsi
) : MongoAttributeItem<MongoReferenceType>(project, model), OptionsTableItem<MongoReferenceType> {

    override fun getName(): String
        = "Reference type"

    override fun setValueAndCommitPsi(value: MongoReferenceType?) {
        val writer = MongoDocumentWriter.getInstance(model.psiClass)
        // A null selection is ignored, so this row cannot clear the type.
        if (value != null) {
            writer?.setReferenceType(model, value)
        }
    }

    override fun doGetValue(): MongoReferenceType? {
        return model.referenceModel?.type
    }

    /**
     * Lists every MongoReferenceType entry; LinkedHashSet keeps their declaration order for the
     * options.
     */
    override fun getOptions(): LinkedHashSet<MongoReferenceType>
        = LinkedHashSet(MongoReferenceType.entries)
}
