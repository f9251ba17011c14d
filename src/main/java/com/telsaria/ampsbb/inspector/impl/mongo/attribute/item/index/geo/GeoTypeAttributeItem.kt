/*
 * An options row for the geo index type. The value is read from GeoSpatialIndexedModel.type and
 * set on that model before the geo base class writes the whole model back.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexType
import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class GeoTypeAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractGeoIndexedAttributeItem<GeoSpatialIndexType>(project, model), OptionsTableItem<GeoSpatialIndexType> {
    override fun getName() = "Type"
    /**
     * GEO_2D is the default, so its toString text becomes the input prompt.
     */
    override fun getDefaultValue(): GeoSpatialIndexType = GeoSpatialIndexType.GEO_2D
    override fun setValueModel(model: GeoSpatialIndexedModel, value: GeoSpatialIndexType?) {
        model.type = value
    }

    /**
     * Unlike the index type list, no null entry is added. Only enum constants can be picked, and
     * they appear in declaration order.
     */
    override fun getOptions() = LinkedHashSet(GeoSpatialIndexType.entries)
    override fun doGetValue(): GeoSpatialIndexType? = model.geoSpatialIndexedModel?.type
}
