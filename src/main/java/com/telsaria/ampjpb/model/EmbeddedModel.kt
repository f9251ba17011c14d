/*
 * Mutable holder for an embedded value's prefix and empty-value strategy, both optional.
 */
package com.telsaria.ampjpb.model

data class EmbeddedModel(
        var prefix: String? = null,
        var onEmptyStrategy: OnEmptyStrategy? = null
)
