/*
 * Defines nine scope constants that tag the contexts in which expressions are generated.
 */
package com.telsaria.ampsbb.delegate.expression

enum class ExpressionScope {
    TYPE_MAPPING, MAP_COLLECTION_TO_COLLECTION, CONTROLLER_FILE, RESPONSE_ENTITY, UNBOX_PAGEABLE_ENTITY, UNBOX_EXAMPLE, UNWRAP, IDS, IF_OR_EXCEPTION
}
