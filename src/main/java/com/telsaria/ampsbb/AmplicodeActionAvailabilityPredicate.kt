/*
 * Marks an action as not acceptable for any project that HProjectUtils does not report as a Spring
 * Boot project.
 */
package com.telsaria.ampsbb

import com.telsaria.ampintellij.ActionAvailabilityPredicate
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project

class AmplicodeActionAvailabilityPredicate : ActionAvailabilityPredicate {
    override fun isNotAcceptable(project: Project) = !HProjectUtils.isSpringBootProject(project)
}
