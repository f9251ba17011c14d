/*
 * Open, mutable attribute description whose fields all have defaults; type is nullable but starts
 * as an empty string.
 */
package com.telsaria.ampjpb.model

open class SpringDataAttributeModel(
    var collectionType: Datatypes.CollectionDatatype? = null,
    var type: String? = "",
    var keyType: String? = null,
    var name: String = "",
    var mutable: Boolean = false,
    var isCreatedField: Boolean = true
)
