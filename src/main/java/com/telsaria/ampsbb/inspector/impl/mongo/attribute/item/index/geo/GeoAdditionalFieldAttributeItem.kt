/*
 * A text row for the geo index's additional field, read from and written to
 * GeoSpatialIndexedModel.additionalField.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo

import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class GeoAdditionalFieldAttributeItem(
    project: Project?,
    model: MongoAttributePsi,
) : AbstractGeoIndexedAttributeItem<String>(project, model) {
    override fun getName() = "Additional field"
    /**
     * The empty default also makes the inherited input prompt blank.
     */
    override fun getDefaultValue(): String = ""
    override fun setValueModel(model: GeoSpatialIndexedModel, value: String?) {
        model.additionalField = value
    }

    /**
     * This is null whenever the attribute has no geo-spatial model.
     */
    override fun doGetValue(): String? = model.geoSpatialIndexedModel?.additionalField
}
