/*
 * Serializable summary of a test run: the per-test results, default-zero outcome counts, a timeout
 * flag and an optional message.
 */
package com.telsaria.amplicode.mcp.test

import kotlinx.serialization.Serializable

@Serializable
class TestsResults(
    val results: List<TestResult>,
    val total: Int = 0,
    val passed: Int = 0,
    val failed: Int = 0,
    val errors: Int = 0,
    val ignored: Int = 0,
    val timedOut: Boolean = false,
    val message: String? = null,
)
