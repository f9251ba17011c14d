package com.telsaria.ampsbb.model.mongo

/**
 * An index annotation of a Mongo document field (@Indexed, @GeoSpatialIndexed, @WildcardIndexed)
 * read into a model.
 */
interface IndexModel
