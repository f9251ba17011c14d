package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

fun EndpointInfo.toEndpointNode(
    project: Project,
    settings: ViewSettings
): EndpointNode {
    // Wraps one endpoint as a single node whose key is its full URL, with no parent and no
    // children.
    return EndpointNode(
        project,
        EndpointNodeItem(fullUrl(), value = this),
        settings
    )
}
