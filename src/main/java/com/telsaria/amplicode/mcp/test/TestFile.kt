/*
 * Serializable record pairing a path string with a TestType value.
 */
package com.telsaria.amplicode.mcp.test

import kotlinx.serialization.Serializable

@Serializable
class TestFile(
    val path: String,
    val type: TestType
)
