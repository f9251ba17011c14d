/*
 * Wraps a list of name strings for encoding with kotlinx.serialization.
 */
package com.telsaria.amplicode.mcp.spring.profile

import kotlinx.serialization.Serializable

/**
 * The generated serializer writes the list under the key "names".
 */
@Serializable
class ProfilesResponse(
    val names: List<String>
)
