/*
 * Mutable settings for a new Mongo document attribute: its kind, name, optional collection and key
 * types, and optional field, reference and index annotation models.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampsbb.palette.mongo.NewAttributeType

data class MongoAttributeModel(
    var attributeType: NewAttributeType,
    var collectionType: Datatypes.CollectionDatatype? = null,
    var type: String? = "",
    var keyType: String? = null,
    var name: String = "",
    var mutable: Boolean = false,
    var isCreatedField: Boolean = true,
    var fieldModel: FieldModel? = null,
    var referenceModel: ReferenceModel? = null,
    var indexedModel: IndexedModel? = null
)
