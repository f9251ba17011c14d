package com.telsaria.ampsbb.model.mongo

/**
 * Geo index types.
 */
enum class GeoSpatialIndexType {
    /**
     * Constant names are matched by StringUtil.parseEnum, so renaming one changes which annotation
     * values parse.
     */
    GEO_2D,
    GEO_2DSPHERE,
    GEO_HAYSTACK
}
