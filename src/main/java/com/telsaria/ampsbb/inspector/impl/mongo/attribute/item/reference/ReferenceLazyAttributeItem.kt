/*
 * Inspector row for the reference's lazy flag, shown as a boolean cell and backed by
 * ReferenceModel.lazy.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.ReferenceModel
import com.intellij.openapi.project.Project

class ReferenceLazyAttributeItem(
        project: Project?,
        model: MongoAttributePsi
) : AbstractReferenceAttributeItem<Boolean>(project, model), BooleanTableItem {

    override fun getName(): String
        = "Lazy"

    override fun getDefaultValue(): Boolean
        = false

    override fun setValueModel(model: ReferenceModel, value: Boolean?) {
        // A null value is stored as it is, which clears the flag instead of writing false.
        model.lazy = value
    }

    override fun doGetValue(): Boolean {
        // With no reference model or no flag set, the row shows false from getDefaultValue.
        return model.referenceModel?.lazy ?: defaultValue
    }
}
