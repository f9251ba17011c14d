/*
 * Declares one project-level check whose true result means not acceptable.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.project.Project

interface ActionAvailabilityPredicate {
    fun isNotAcceptable(project: Project): Boolean
}
