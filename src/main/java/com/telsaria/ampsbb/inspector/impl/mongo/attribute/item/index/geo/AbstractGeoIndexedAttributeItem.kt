/*
 * Holds the write path shared by all geo-spatial index rows. Each subclass only copies its value
 * into the attribute's GeoSpatialIndexedModel through setValueModel. This base then hands that
 * whole model to MongoDocumentWriter.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.AbstractIndexAttributeItem
import com.telsaria.ampsbb.model.mongo.GeoSpatialIndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.openapi.project.Project

abstract class AbstractGeoIndexedAttributeItem<V : Any?>(
    project: Project?, model: MongoAttributePsi
) : AbstractIndexAttributeItem<V, GeoSpatialIndexedModel>(project, model) {
    override fun setValueAndCommitPsi(value: V?) {
        // With no geo-spatial model on the attribute, the edit is ignored and nothing is written.
        val geoSpatialIndexedModel = model.geoSpatialIndexedModel ?: return
        this.setValueModel(geoSpatialIndexedModel, value)
        // The writer gets the model after it has been changed in place, so the new field value is
        // part of the write.
        val psiClass = model.psiClass
        MongoDocumentWriter.getInstance(psiClass)?.setGeoSpatialIndexedModel(model, geoSpatialIndexedModel)
    }
}
