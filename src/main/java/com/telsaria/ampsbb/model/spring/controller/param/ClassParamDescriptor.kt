/*
 * Describes a parameter by its class name and variable name. The class name is either fixed at
 * construction or resolved from an FqnDescriptor.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampjpb.backend.ed.annotation.attr.FqnDescriptor
import com.intellij.openapi.project.Project

interface ClassParamDescriptor : ControllerParamDescriptor {
    val classFqn: String?

    class Simple(
        override val classFqn: String,
        override val variableName: String,
    ) : ClassParamDescriptor

    class Dynamic(
        private val project: Project,
        val fqnDescriptor: FqnDescriptor,
        override val variableName: String,
    ) : ClassParamDescriptor {
        override val classFqn: String?
            get() {
                // Resolved again on each read against the project with no module, and an empty
                // result becomes null.
                return fqnDescriptor.getFqnOptional(project, null).orElse(null)
            }
    }
}
