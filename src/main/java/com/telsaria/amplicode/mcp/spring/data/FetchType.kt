/*
 * Serializable enum of the two loading modes, lazy or eager, which kotlinx encodes by constant
 * name.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
enum class FetchType {
    LAZY, EAGER
}
