package com.telsaria.ampsbb.model.mongo

/**
 * Index direction.
 *
 * @see Indexed
 */
enum class IndexDirection {
    /**
     * Keep these names matching the annotation's direction constants.
     */
    ASCENDING,
    DESCENDING
}
