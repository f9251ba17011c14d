/*
 * Serializable enum that names two kinds of test, SPRING and UNIT.
 */
package com.telsaria.amplicode.mcp.test

import kotlinx.serialization.Serializable

@Serializable
enum class TestType {
    SPRING,
    UNIT
}
