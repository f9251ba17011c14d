/*
 * A boolean row for whether the geo index uses a generated name. The value is kept in
 * GeoSpatialIndexedModel.useGeneratedName and written back by the geo base class.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class GeoUseGeneratedNameAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractGeoIndexedAttributeItem<Boolean>(project, model), BooleanTableItem {
    override fun getName() = "Use generated name"
    /**
     * A default of false makes the prompt text "false".
     */
    override fun getDefaultValue(): Boolean = false
    override fun setValueModel(model: GeoSpatialIndexedModel, value: Boolean?) {
        model.useGeneratedName = value
    }

    /**
     * Gives null when the attribute has no geo-spatial model. In that case toggling does nothing,
     * because the base returns early.
     */
    override fun doGetValue(): Boolean? = model.geoSpatialIndexedModel?.useGeneratedName
}
