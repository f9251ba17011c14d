/*
 * Supplies the "Terraform" group to the Services view, whose entries are the nodes currently held
 * by the project's TerraformRuntimeViewManager. Each entry supplies its own descriptor.
 */
package com.telsaria.ampintellij.terraform.runtime.view

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.project.Project

class TerraformServiceViewContributor : ServiceViewContributor<TerraformServiceViewContributor.Node> {

    override fun getViewDescriptor(project: Project): SimpleServiceViewDescriptor {
        return SimpleServiceViewDescriptor("Terraform", AmplicodeTerraformIcons.terraform)
    }

    override fun getServices(project: Project): List<Node> {
        // Reflects the manager's map at the moment of the call.
        return TerraformRuntimeViewManager.getInstance(project).getAllNodes().toMutableList()
    }

    override fun getServiceDescriptor(project: Project, service: Node): ServiceViewDescriptor {
        return service.getViewDescriptor()
    }

    /**
     * Anything shown under this contributor implements this interface to describe how it appears.
     */
    interface Node {
        fun getViewDescriptor(): ServiceViewDescriptor
    }
}
