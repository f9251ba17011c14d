/*
 * Serializable wrapper that holds a list of TestFile entries under pathsInProject.
 */
package com.telsaria.amplicode.mcp.test

import kotlinx.serialization.Serializable

@Serializable
class TestFilesResponse(
    val pathsInProject: List<TestFile>
)
