/*
 * Edits the sort of a MongoDB attribute's reference as a text inspector item, reading it from and
 * storing it on that attribute's reference model.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference

import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.ReferenceModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class ReferenceSortAttributeItem(
        project: Project?,
        model: MongoAttributePsi
) : AbstractReferenceAttributeItem<String>(project, model) {

    override fun getName(): String
        = "Sort"

    override fun setValueModel(model: ReferenceModel, value: String?) {
        // Blank input is stored as null, so clearing the field removes the sort.
        model.sort = value.nullize()
    }

    override fun doGetValue(): String? {
        // Yields null both when the attribute has no reference model and when its sort is unset.
        return model.referenceModel?.sort
    }
}
