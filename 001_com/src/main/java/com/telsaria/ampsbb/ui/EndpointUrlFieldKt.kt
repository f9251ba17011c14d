@file:JvmName("EndpointUrlFieldKt")

package com.telsaria.ampsbb.ui

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Row

fun Row.endpointUrlField(project: Project, endpoints: Iterable<EndpointInfo> = emptyList()) =
    cell(EndpointUrlField(project, endpoints))

/**
 * The field starts empty and fills asynchronously once endpoints for the module are collected.
 */
fun Row.endpointUrlField(module: Module) = endpointUrlField(module.project).applyToComponent {
    setModule(module)
}
