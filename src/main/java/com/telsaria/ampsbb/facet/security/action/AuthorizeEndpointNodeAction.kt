/*
 * Adds a structure-tree action on endpoint nodes that opens the security dialog with an authorize
 * rule for that endpoint. It resolves the node and its module and builds endpoint info. It then
 * has SecurityService pair that info with the module's collected web security permissions, and
 * passes the result through prepareModel to the dialog.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.EndpointScope
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.structure.configuration.BaseConfigureAction
import com.telsaria.ampsbb.structure.controller.EndpointNode
import com.telsaria.ampsbb.structure.controller.module
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnActionEvent

class AuthorizeEndpointNodeAction : BaseConfigureAction() {

    override fun isSupportedNode(node: AbstractTreeNode<*>) = node is EndpointNode

    override fun update(e: AnActionEvent) {
        super.update(e)
        with(e.presentation) {
            icon = SpringIcons.Security.lock
            text = "${SpringSecurityBundle.message("security.action.add-authorized-rule")}"
        }
    }

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Both the node and its module must resolve, otherwise the click does nothing.
        val endpointNode = e.node() as? EndpointNode ?: return
        val nodeModule = endpointNode.module() ?: return
        // The node is read again from STRUCTURE_NODE, and the dialog opens only if this value is
        // also an EndpointNode.
        val node = e.getData(StructureKeys.STRUCTURE_NODE)

        if (node is EndpointNode) {
            // When the node carries no EndpointInfo, one is built from its path with REST scope
            // and its PSI element, leaving the second argument null.
            val endpointInfo = node.value.value ?: EndpointInfo(
                node.value.path,
                null,
                EndpointScope.REST,
                node.getPsiElement()
            )
            val securityService = SecurityService.getInstance(project)
            val securedElementInfo = securityService.getEndpointSecuredElementInfo(endpointInfo,
                    securityService.collectWebSecurityPermissions(nodeModule, false))
            // isGroupUrl is true exactly when the fallback EndpointInfo above was built.
            val model = prepareModel(SpringUtil.isBoot3(project), listOf(securedElementInfo), isGroupUrl = node.value.value==null)
            showSecurityDialog(project, nodeModule, model)
        }
    }
}
