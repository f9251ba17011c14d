/*
 * Mutable holder for association mapping settings; every field starts as null.
 */
package com.telsaria.ampjpb.model

data class AssociationModel(
        var collectionType: Datatypes.CollectionDatatype? = null,
        var idColumn: String? = null,
        var keyColumn: String? = null,
        var keyType: String? = null
)
