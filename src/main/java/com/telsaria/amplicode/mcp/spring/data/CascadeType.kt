/*
 * Serializable enum of cascade kinds; kotlinx.serialization encodes each value by its constant
 * name, such as PERSIST.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
enum class CascadeType {
    ALL,
    PERSIST,
    MERGE,
    REMOVE,
    REFRESH,
    DETACH
}
