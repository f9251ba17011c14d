/*
 * Suspends until the project reaches smart mode, then returns true.
 */
package com.telsaria.amplicode.mcp.test

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.waitForSmartMode

suspend fun smartModeReached(project: Project): Boolean {
    project.waitForSmartMode()
    return true
}
