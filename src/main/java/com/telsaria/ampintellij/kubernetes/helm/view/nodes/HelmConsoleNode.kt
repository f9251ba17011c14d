/*
 * A leaf node whose descriptor shows the project's Helm console, taken from HelmConsoleManager, as
 * a service entry.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.HelmConsoleManager
import com.intellij.openapi.project.Project

class HelmConsoleNode : HelmNode.Leaf {

    override fun getViewDescriptor(project: Project): HelmConsoleServiceViewDescriptor {
        return HelmConsoleServiceViewDescriptor(HelmConsoleManager.getConsole(project))
    }

}
