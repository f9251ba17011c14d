/*
 * Inspector row that reads and writes the geo index name through the hooks of its geo-indexed base
 * item.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo

import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

/**
 * Explicit name for the geo index; an empty default leaves the prompt blank.
 */
class GeoNameAttributeItem(
    project: Project?,
    model: MongoAttributePsi,
) : AbstractGeoIndexedAttributeItem<String>(project, model) {
    override fun getName() = "Name"
    override fun getDefaultValue(): String = ""
    override fun setValueModel(model: GeoSpatialIndexedModel, value: String?) {
        // Null clears the stored name.
        model.name = value
    }

    /**
     * Yields null both when no geo index model exists and when the name is unset.
     */
    override fun doGetValue(): String? = model.geoSpatialIndexedModel?.name
}
