@file:JvmName("FormUpdaterKt")

package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

/**
 * Each property reads one named form value and casts it; a value of another type throws
 * ClassCastException.
 */
val JpaAttributeForm.cardinality
    get() = getPropertyValue("cardinality") as EntityAttribute.Cardinality?

val JpaAttributeForm.associationType
    get() = getPropertyValue("associationType") as AssociationType?

val JpaAttributeForm.collectionType
    get() = getPropertyValue("collectionType") as Datatypes.CollectionDatatype?
