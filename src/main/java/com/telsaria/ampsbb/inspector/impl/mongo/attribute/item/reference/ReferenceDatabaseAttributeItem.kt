/*
 * Inspector row for the reference's database, read from and written to ReferenceModel.db.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference

import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.ReferenceModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class ReferenceDatabaseAttributeItem(
        project: Project?,
        model: MongoAttributePsi
) : AbstractReferenceAttributeItem<String>(project, model) {

    override fun getName(): String
        = "Database"

    override fun setValueModel(model: ReferenceModel, value: String?) {
        // Empty text becomes null, so clearing the field removes the database setting rather than
        // storing an empty name.
        model.db = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.referenceModel?.db
    }
}
