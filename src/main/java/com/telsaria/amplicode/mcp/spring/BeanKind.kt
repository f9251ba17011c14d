/*
 * Lists four bean categories; kotlinx.serialization encodes each value by its constant name.
 */
package com.telsaria.amplicode.mcp.spring

import kotlinx.serialization.Serializable

@Serializable
enum class BeanKind {
    REPOSITORY, SERVICE, CONTROLLER, CONFIGURATION
}
