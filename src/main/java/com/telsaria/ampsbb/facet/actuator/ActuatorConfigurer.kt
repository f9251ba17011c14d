/*
 * Adds the Spring actuator dependency to the module's build system unless it is already resolved
 * there; commit and refresh are left to SpringModuleConfigurer.
 */
package com.telsaria.ampsbb.facet.actuator

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer

class ActuatorConfigurer(hModule: HModule, parent: SpringModuleConfigurer? = null) : SpringModuleConfigurer(hModule, parent) {
    override fun doConfigure() {
        val dependency = CandidateDependencies.Spring.actuator
        if (!buildSystem.hasResolvedDependency(dependency)) {
            buildSystem.addDependency(dependency)
        }
    }
}
