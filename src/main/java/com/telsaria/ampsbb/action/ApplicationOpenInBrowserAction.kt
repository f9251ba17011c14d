/*
 * Opens the running application in a browser from a module or endpoint node, building a localhost
 * URL from the module's Spring properties. update enables it for module nodes and for endpoints
 * mapped to GET; actionPerformed resolves port and context path, then opens the root URL or passes
 * the endpoint's request mapping to RequestMappingWebUtils.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampsbb.model.spring.controller.RequestMappingWebUtils
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.ModuleNode
import com.telsaria.ampsbb.structure.controller.EndpointNode
import com.telsaria.ampsbb.structure.controller.module
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

internal class ApplicationOpenInBrowserAction : AnAction() {
    init {
        templatePresentation.icon = AllIcons.General.Web
        templatePresentation.setText(SpringBundle.message("open.in.browser"))
    }

    override fun actionPerformed(e: AnActionEvent) {
        val descriptor = e.node() ?: return
        val ideaModule = when (descriptor) {
            is ModuleNode -> descriptor.module
            is EndpointNode -> descriptor.module()
            else -> return
        } ?: return

        // The port defaults to 8080, and server.servlet.context-path wins over server.contextPath
        // when both are set.
        val serverPort = SpringPropertiesConfiguration.findFirstProperty(ideaModule, "server.port")
            ?: "8080"
        val context = SpringPropertiesConfiguration.findFirstProperty(ideaModule, "server.servlet.context-path")
            ?: SpringPropertiesConfiguration.findFirstProperty(ideaModule, "server.contextPath")
        val host = "http://localhost:" + serverPort + if (context.isNullOrEmpty()) "" else {
            (if (context.startsWith("/")) "" else "/") + context
        }

        if (descriptor is EndpointNode) {
            // An endpoint without a request mapping opens nothing.
            RequestMappingWebUtils.browse(host, (descriptor.value.value?.requestMapping ?: return), ideaModule.project)
        } else {
            BrowserUtil.browse(host)
        }
    }

    override fun update(e: AnActionEvent) {
        val moduleNode = e.node() as? ModuleNode
        val endpointNode = if (moduleNode == null) {
            e.node() as? EndpointNode
        } else null
        // Module nodes take precedence; endpoint nodes count only if their mapping's methods
        // include GET, so a missing mapping disables the action.
        val isGetEndpoint = endpointNode != null && endpointNode.value?.value?.requestMapping?.method?.contains(RequestMethod.GET) ?: false
        e.presentation.isEnabledAndVisible = moduleNode != null || isGetEndpoint
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
