/*
 * Suspends until the platform Observation API reports the project's configuration work is
 * finished.
 */
package com.telsaria.mcp.server

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.observation.Observation

internal suspend fun awaitProjectConfiguration(project: Project) = Observation.awaitConfiguration(project)
