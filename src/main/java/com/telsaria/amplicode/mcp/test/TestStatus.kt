/*
 * Serializable set of four outcomes that a TestResult carries as its status.
 */
package com.telsaria.amplicode.mcp.test

import kotlinx.serialization.Serializable

@Serializable
enum class TestStatus {
    PASSED,
    FAILED,
    IGNORED,
    ERROR
}
