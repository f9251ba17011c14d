/*
 * An integer row for the geo index bits setting. The value is kept in GeoSpatialIndexedModel.bits
 * and written back by the geo base class.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class GeoBitsAttributeItem(
    project: Project?,
    model: MongoAttributePsi,
) : AbstractGeoIndexedAttributeItem<Int>(project, model), NumberTableItem.IntegerTableItem {
    override fun getName() = "Bits"
    /**
     * Through the inherited inputPrompt, 26 is both the default and the prompt text "26".
     */
    override fun getDefaultValue(): Int = 26
    override fun setValueModel(model: GeoSpatialIndexedModel, value: Int?) {
        model.bits = value
    }

    /**
     * Gives null when the attribute has no geo-spatial model, and edits are then ignored by the
     * base.
     */
    override fun doGetValue(): Int? = model.geoSpatialIndexedModel?.bits
}
