/*
 * Supplies the Spring shared project state to code that goes through the IocStateComponentProvider
 * service.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.intellij.openapi.project.Project

class SpringIocStateComponentProvider : IocStateComponentProvider() {
    override fun getIocState(project: Project): SpringProjectSharedState {
        return SpringProjectSharedState.getInstance(project)
    }

    companion object {
        /**
         * Resolves the provider service registered for the project and casts its state, so it
         * throws ClassCastException if that provider returns another state type.
         */
        fun getIocState(project: Project): SpringProjectSharedState {
            return project.getService(IocStateComponentProvider::class.java).getIocState(project) as SpringProjectSharedState
        }
    }
}
