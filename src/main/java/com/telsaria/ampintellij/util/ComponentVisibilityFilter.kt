/*
 * Reports a project as not acceptable as soon as any registered predicate extension rejects it;
 * with no extensions registered, the result is false.
 */
package com.telsaria.ampintellij.util

import com.telsaria.ampintellij.ActionAvailabilityPredicate
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

class ComponentVisibilityFilter {

    companion object {
        @JvmStatic
        fun isNotAcceptable(project: Project) = EP_NAME.extensionList.any { it.isNotAcceptable(project) }

        val EP_NAME = ExtensionPointName<ActionAvailabilityPredicate>("com.telsaria.ampintellij.projectFilter")
    }
}
