/*
 * Serializable record of one test method's outcome; error message and stacktrace default to null.
 */
package com.telsaria.amplicode.mcp.test

import kotlinx.serialization.Serializable

@Serializable
class TestResult(
    val classFqn: String,
    val methodName: String,
    val status: TestStatus,
    val errorMessage: String? = null,
    val stacktrace: String? = null
)
