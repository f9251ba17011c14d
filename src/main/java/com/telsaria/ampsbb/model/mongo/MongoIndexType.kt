/*
 * Enumerates five index kinds; the constants carry no fields or behaviour.
 */
package com.telsaria.ampsbb.model.mongo

enum class MongoIndexType {
    Indexed,
    GeoSpatialIndexed,
    TextIndexed,
    HashIndexed,
    WildcardIndexed
}
