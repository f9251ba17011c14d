/*
 * An integer row for the geo index max setting. The value is kept in GeoSpatialIndexedModel.max
 * and written back by the geo base class.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class GeoMaxAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractGeoIndexedAttributeItem<Int>(project, model), NumberTableItem.IntegerTableItem {
    override fun getName() = "Max"
    /**
     * Through the inherited inputPrompt, 180 is both the default and the prompt text "180".
     */
    override fun getDefaultValue(): Int = 180
    override fun setValueModel(model: GeoSpatialIndexedModel, value: Int?) {
        model.max = value
    }

    /**
     * Gives null when the attribute has no geo-spatial model, and edits are then ignored by the
     * base.
     */
    override fun doGetValue(): Int? = model.geoSpatialIndexedModel?.max
}
